/*
 * Plays music and sounds on request: each intent a screen sends carries one action, which
 * onStartCommand dispatches after reading the sound and music switches through SettingsWrapper,
 * under the same prefix as the actions. The single music player lives in a field across calls. A
 * pause keeps it, so a later music-on resumes it, while music-off or close releases it and the
 * next start builds a fresh one. Each short sound gets its own player, released when it finishes.
 */
package info.talmetor.rebus.core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import info.talmetor.rebus.R;
import info.talmetor.rebus.core.exception.Dbg;

/**
 * Plays the looping background music and the short sounds of the screens. The screens send it
 * intents whose action tells what to do; the sound and music switches are read from settings.
 */
public class AudioService extends Service {
    private static final String ACTION_PREFIX = "info.talmetor.rebus.rebusukraine.";
    private static final String ACTION_REINIT = ACTION_PREFIX + "actionReinit";
    private static final String ACTION_CLOSE = ACTION_PREFIX + "actionClose";
    private static final String ACTION_SOUND_CHANGED = ACTION_PREFIX + "actionSoundChanged";
    private static final String ACTION_MUSIC_CHANGED = ACTION_PREFIX + "actionMusicChanged";
    private static final String ACTION_PAUSE_MUSIC = ACTION_PREFIX + "actionPauseMusic";
    private static final String ACTION_START = ACTION_PREFIX + "actionStart";
    private static final String EXTRA_SOUND_ID = "soundId";

    private MediaPlayer musicPlayer;
    private boolean soundOn = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; screens reach it only through started intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        Dbg.add('+', action);
        SettingsWrapper settings = new SettingsWrapper(getApplicationContext());
        // Reinit refreshes the sound flag and starts or resumes the music when the music switch is
        // on.
        if (ACTION_REINIT.equals(action)) {
            soundOn = settings.getBoolean(ACTION_PREFIX + "soundOn", true);
            if (settings.getBoolean(ACTION_PREFIX + "musicOn", true)) playMusic();
        } else if (ACTION_CLOSE.equals(action)) {
            releaseMusic();
            stopSelf();
        } else if (ACTION_SOUND_CHANGED.equals(action)) {
            soundOn = settings.getBoolean(ACTION_PREFIX + "soundOn", true);
        } else if (ACTION_MUSIC_CHANGED.equals(action)) {
            // Music-on after a pause resumes the same player where it stopped.
            if (settings.getBoolean(ACTION_PREFIX + "musicOn", true)) playMusic();
            else releaseMusic();
        } else if (ACTION_PAUSE_MUSIC.equals(action)) {
            if (musicPlayer != null && musicPlayer.isPlaying()) musicPlayer.pause();
        } else if (ACTION_START.equals(action)) {
            // The sound's resource id comes in the soundId extra, or 0 when absent; with sound off
            // the intent is ignored.
            if (soundOn) playSound(intent.getIntExtra(EXTRA_SOUND_ID, 0));
        }
        Dbg.add('-', null);
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseMusic();
        super.onDestroy();
    }

    /**
     * Starts the music, or resumes it where it was paused.
     */
    private void playMusic() {
        if (musicPlayer == null) {
            musicPlayer = MediaPlayer.create(this, R.raw.music);
            // create returns null when the resource can't be prepared; the field stays null, so
            // the next request tries again.
            if (musicPlayer == null) return;
            musicPlayer.setLooping(true);
        }
        if (!musicPlayer.isPlaying()) musicPlayer.start();
    }

    /**
     * Does nothing when there is no player; nulling the field makes playMusic build a new one.
     */
    private void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private void playSound(int soundId) {
        MediaPlayer player = MediaPlayer.create(this, soundId);
        if (player == null) return;
        // Each sound has its own player, released on completion, so quick repeats don't cut each
        // other off.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
