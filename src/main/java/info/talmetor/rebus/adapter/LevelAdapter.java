/*
 * Backs a list view of levels with a list of LevelListItem objects, and its per-position accessors
 * read straight from that list. getView inflates a row or reuses one, keeping the row's views in a
 * ViewHolder stored as its tag. It then picks a padlock icon and fills in the title and a done/all
 * progress string. Lock state comes from isItemLocked, which looks at the previous item's
 * progress, so list order decides which levels open.
 */
package info.talmetor.rebus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;
import info.talmetor.rebus.listitem.LevelListItem;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class LevelAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The constructor stores the caller's list as is, so later changes to it show on the next
     * getCount or getView.
     */
    private final List<LevelListItem> items;

    public LevelAdapter(Context context, List<LevelListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public int getItemLevelId(int position) {
        return items.get(position).getLevelId();
    }

    public String getItemTitle(int position) {
        return items.get(position).getTitle();
    }

    @SuppressWarnings("unused")
    public int getItemCharCount(int position) {
        return items.get(position).getCharCount();
    }

    public int getItemDoneCount(int position) {
        return items.get(position).getDoneCount();
    }

    public int getItemAllCount(int position) {
        return items.get(position).getAllCount();
    }

    public int getItemStatus(int position) {
        return items.get(position).getStatus();
    }

    /**
     * The first item is never locked. Any other item is locked unless its status is 1 or the
     * previous item is finished: a previous 7/10 gives locked, while 10/10 or 11/10 gives open.
     */
    public boolean isItemLocked(int position) {
        if (position == 0) {
            return false;
        }
        // status 1: level is open regardless of the previous level's progress
        if (getItemStatus(position) == 1) {
            return false;
        }
        return !(getItemDoneCount(position - 1) >= getItemAllCount(position - 1));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This '+' call is paired with the '-' call just before the return.
        Dbg.add('+', "position=" + position);
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; recycled rows get their cached
        // views back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_level_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgPadLock = convertView.findViewById(R.id.imgPadlock_LevelListItem);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle_LevelListItem);
            viewHolder.tvProgress = convertView.findViewById(R.id.tvProgress_levelListItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Locked rows show the padlock. Open rows whose done count equals the total show the done
        // icon, so an item at 0 / 0 counts as done. All others show the open icon.
        if (getItemStatus(position) != 1 && isItemLocked(position)) {
            viewHolder.imgPadLock.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_locked));
        } else if (getItemAllCount(position) == getItemDoneCount(position)) {
            viewHolder.imgPadLock.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done));
        } else {
            viewHolder.imgPadLock.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unlocked));
        }

        viewHolder.tvTitle.setText(getItemTitle(position));

        // Builds text such as "3 / 10" from the done and total counts.
        String progress = getItemDoneCount(position) + " / " + getItemAllCount(position);
        viewHolder.tvProgress.setText(progress);
        Dbg.add('-', null);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imgPadLock;
        private TextView tvTitle;
        @SuppressWarnings("unused")
        private TextView tvProgress;
    }
}
