/*
 * Feeds a RecyclerView with rebus parts of eight view types, each item naming its own type through
 * getItemType. onCreateViewHolder inflates the layout for that type and wraps it in a matching
 * holder. onBindViewHolder then switches on the holder's type, casts it to that holder class and
 * copies the item's texts and images into its views. Five types share ViewHolderOn, which picks
 * its bottom text view by type. The item's reverse flag means something different per type: the
 * arrow direction for from-to, a 180 degree turn of the image, and the negation view for strings.
 */
package info.talmetor.rebus.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.ExceptionWrapper;
import info.talmetor.rebus.listitem.RebusListItem;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class RebusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RebusListItem> dataset;
    /**
     * Used to load drawables while binding; layouts are inflated from the parent's application
     * context instead.
     */
    private final Context context;

    public RebusAdapter(List<RebusListItem> dataset, Context context) {
        this.dataset = dataset;
        this.context = context;
    }

    /**
     * The value returned here is the viewType later passed to onCreateViewHolder and read back
     * through holder.getItemViewType, so both switches depend on the same RebusListItem constants.
     */
    @Override
    public int getItemViewType(int position) {
        return dataset.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if the type matches none of the eight cases, and that null is what gets
        // returned.
        RecyclerView.ViewHolder ret = null;
        int resId;
        switch (viewType) {
            case RebusListItem.ITEM_TYPE_FROMTO:
                //rebus_from_to
                resId = R.layout.listitem_rebus_fromto;
                // Inflated with the parent's application context; attachToRoot is false, so parent
                // only supplies layout parameters and RecyclerView adds the view itself.
                View view0 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderFromTo(view0);
                break;
            case RebusListItem.ITEM_TYPE_IMAGE:
                //rebus_image
                resId = R.layout.listitem_rebus_image;
                View view1 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderImage(view1);
                break;
            case RebusListItem.ITEM_TYPE_ON:
                //rebus_on
                resId = R.layout.listitem_rebus_on;
                View view2 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                // The ON type and the four IN_* types share one holder class. The view type is
                // passed along so the holder can find the bottom text view, whose id differs per
                // layout.
                ret = new ViewHolderOn(view2, viewType);
                break;
            case RebusListItem.ITEM_TYPE_STRING:
                //rebus_string
                resId = R.layout.listitem_rebus_string;
                View view3 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderString(view3);
                break;
            case RebusListItem.ITEM_TYPE_IN_O:
                //rebus_in_o
                resId = R.layout.listitem_rebus_in_o;
                View view4 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderOn(view4, viewType);
                break;
            case RebusListItem.ITEM_TYPE_IN_A:
                //rebus_in_a
                resId = R.layout.listitem_rebus_in_a;
                View view5 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderOn(view5, viewType);
                break;
            case RebusListItem.ITEM_TYPE_IN_E:
                //rebus_in_e
                resId = R.layout.listitem_rebus_in_e;
                View view6 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderOn(view6, viewType);
                break;
            case RebusListItem.ITEM_TYPE_IN_D:
                //rebus_in_d
                resId = R.layout.listitem_rebus_in_d;
                View view7 = LayoutInflater.from(parent.getContext().getApplicationContext()).inflate(resId, parent, false);
                ret = new ViewHolderOn(view7, viewType);
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switching on the holder's own type keeps each cast in line with the class that
        // onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case RebusListItem.ITEM_TYPE_FROMTO:
                //rebus_from_to
                ViewHolderFromTo holder0 = (ViewHolderFromTo) holder;
                holder0.tvLeft.setText(dataset.get(position).getLeftText());
                holder0.tvRight.setText(dataset.get(position).getRightText());
                // A reversed item gets the 'from' arrow, any other item the 'to' arrow.
                holder0.imgDirection.setImageDrawable(ContextCompat.getDrawable(context, dataset.get(position).isReverse() ? R.drawable.arrow_from : R.drawable.arrow_to));
                break;
            case RebusListItem.ITEM_TYPE_IMAGE:
                //rebus_image
                ViewHolderImage holder1 = (ViewHolderImage) holder;
                holder1.tvTop.setText(dataset.get(position).getTopText());
                holder1.tvBottom.setText(dataset.get(position).getBottomText());
                holder1.tvLeft.setText(dataset.get(position).getLeftText());
                holder1.tvRight.setText(dataset.get(position).getRightText());
                // A reversed item draws its image turned 180 degrees through getRotateDrawable;
                // other items load the resource directly.
                if (dataset.get(position).isReverse()) {
                    Drawable rotatedDrawable = getRotateDrawable(ContextCompat.getDrawable(context, dataset.get(position).getRebusImage()), 180f);
                    holder1.imgRebus.setImageDrawable(rotatedDrawable);
                } else {
                    holder1.imgRebus.setImageResource(dataset.get(position).getRebusImage());
                }
                break;
            case RebusListItem.ITEM_TYPE_ON:
                //rebus_on
                ViewHolderOn holder2 = (ViewHolderOn) holder;
                holder2.tvTop.setText(dataset.get(position).getTopText());
                // tvBottom comes from a findViewById lookup that may return null, so it is checked
                // before use.
                if (holder2.tvBottom != null) {
                    holder2.tvBottom.setText(dataset.get(position).getBottomText());
                }
                break;
            case RebusListItem.ITEM_TYPE_STRING:
                //rebus_string
                ViewHolderString holder3 = (ViewHolderString) holder;
                holder3.tvTop.setText(dataset.get(position).getTopText());
                // GONE rather than INVISIBLE, so the negation view takes no space when the item is
                // not reversed.
                holder3.vNot.setVisibility(dataset.get(position).isReverse() ? View.VISIBLE : View.GONE);
                break;
            case RebusListItem.ITEM_TYPE_IN_O:
                //rebus_in_o
                ViewHolderOn holder4 = (ViewHolderOn) holder;
                // For the IN_* types only the bottom text is bound; the top view keeps what the
                // layout gives it.
                if (holder4.tvBottom != null) {
                    holder4.tvBottom.setText(dataset.get(position).getBottomText());
                }
                break;
            case RebusListItem.ITEM_TYPE_IN_A:
                //rebus_in_a
                ViewHolderOn holder5 = (ViewHolderOn) holder;
                if (holder5.tvBottom != null) {
                    holder5.tvBottom.setText(dataset.get(position).getBottomText());
                }
                break;
            case RebusListItem.ITEM_TYPE_IN_E:
                //rebus_in_e
                ViewHolderOn holder6 = (ViewHolderOn) holder;
                if (holder6.tvBottom != null) {
                    holder6.tvBottom.setText(dataset.get(position).getBottomText());
                }
                break;
            case RebusListItem.ITEM_TYPE_IN_D:
                //rebus_in_d
                ViewHolderOn holder7 = (ViewHolderOn) holder;
                if (holder7.tvBottom != null) {
                    holder7.tvBottom.setText(dataset.get(position).getBottomText());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Positions from 0 to size minus 1 are the ones the dataset.get calls above index.
        return dataset.size();
    }

    /**
     * Wraps d in a single-layer LayerDrawable whose draw turns the canvas by angle around half the
     * width and half the height of d's bounds. It draws the layer and then restores the canvas so
     * later drawing is not rotated. For bounds 120 by 80 the pivot is (60, 40), and at 180 degrees
     * the image shows upside down and mirrored left to right in the same box.
     */
    private Drawable getRotateDrawable(final Drawable d, final float angle) {
        Drawable[] arD = {d};
        return new LayerDrawable(arD) {
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                // The float divisor keeps odd sizes exact: a width of 121 gives a pivot x of 60.5,
                // not 60.
                canvas.rotate(angle, d.getBounds().width() / (float) 2, d.getBounds().height() / (float) 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Holder for string items: the text plus a view that is shown only for reversed items.
     */
    private class ViewHolderString extends RecyclerView.ViewHolder {
        private final TextView tvTop;
        private final View vNot;
        public ViewHolderString(View view) {
            super(view);
            tvTop = view.findViewById(R.id.tvTop_RebusListItemString);
            vNot = view.findViewById(R.id.vNot_RebusListItemString);
        }
    }

    /**
     * Holder shared by the ON and IN_* types. The top text id is the same for all of them; the
     * bottom id is chosen per type because each layout names it differently.
     */
    private class ViewHolderOn extends RecyclerView.ViewHolder {
        private final TextView tvTop;
        private final TextView tvBottom;
        public ViewHolderOn(View view, int viewType) {
            super(view);
            tvTop = view.findViewById(R.id.tvTop_RebusListItemOn);

            int tvBottomId;
            switch (viewType) {
                case RebusListItem.ITEM_TYPE_ON:
                    tvBottomId = R.id.tvBottom_RebusListItemOn;
                    break;
                case RebusListItem.ITEM_TYPE_IN_O:
                    tvBottomId = R.id.tvBottom_RebusListItemInO;
                    break;
                case RebusListItem.ITEM_TYPE_IN_A:
                    tvBottomId = R.id.tvBottom_RebusListItemInA;
                    break;
                case RebusListItem.ITEM_TYPE_IN_E:
                    tvBottomId = R.id.tvBottom_RebusListItemInE;
                    break;
                case RebusListItem.ITEM_TYPE_IN_D:
                    tvBottomId = R.id.tvBottom_RebusListItemInD;
                    break;
                default:
                    tvBottomId = -1;
            }

            // An unknown type is handed to ExceptionWrapper, and the lookup below still runs with
            // -1, which is View.NO_ID, so findViewById gives null.
            if (tvBottomId == -1) {
                ExceptionWrapper wrapper = new ExceptionWrapper(new Exception("ERROR IN VIEW TYPE"), false, null);
                wrapper.process();
            }
            tvBottom = view.findViewById(tvBottomId);
        }
    }

    /**
     * Holder for image items: the rebus image plus four text views for top, bottom, left and
     * right.
     */
    private class ViewHolderImage extends RecyclerView.ViewHolder {
        private final TextView tvTop;
        private final TextView tvBottom;
        private final TextView tvLeft;
        private final TextView tvRight;
        private final ImageView imgRebus;
        public ViewHolderImage(View view) {
            super(view);
            tvTop = view.findViewById(R.id.tvTop_RebusListItemImage);
            tvBottom = view.findViewById(R.id.tvBottom_RebusListItemImage);
            tvLeft = view.findViewById(R.id.tvLeft_RebusListItemImage);
            tvRight = view.findViewById(R.id.tvRight_RebusListItemImage);
            imgRebus = view.findViewById(R.id.imgRebus_RebusListItemImage);
        }
    }

    /**
     * Holder for from-to items: two texts and the arrow image chosen by the reverse flag.
     */
    private class ViewHolderFromTo extends RecyclerView.ViewHolder {
        private final TextView tvLeft;
        private final TextView tvRight;
        private final ImageView imgDirection;
        public ViewHolderFromTo(View view) {
            super(view);
            tvLeft = view.findViewById(R.id.tvLeft_RebusListItemFromTo);
            tvRight = view.findViewById(R.id.tvRight_RebusListItemFromTo);
            imgDirection = view.findViewById(R.id.imgDirectionl_RebusListItemFromTo);
        }
    }
}
