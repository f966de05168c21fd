/*
 * Carries one bubble update for a DownloadTask onto the app handler: kind 0 shows playing, 1
 * preparing, 2 stopped, and any other value starts the wave animation with the player's shared
 * AnimationDrawable.
 */
package app.audio;

final class BubbleTask implements Runnable {

    public final int kind;
    final DownloadTask owner;

    public BubbleTask(DownloadTask owner,int kind){
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind){
            case 0:
                owner.bubble.showPlaying();
                break;
            case 1:
                owner.bubble.showPreparing();
                break;
            case 2:
                owner.bubble.showStopped();
                break;
            default:
                owner.bubble.startWaveAnimation(owner.player.animation);
                break;
        }

    }
}
