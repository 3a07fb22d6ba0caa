/*
 * Subclasses bbpMediaPlayer so that sendToMsg drops two message codes and passes every other
 * message to the base implementation unchanged.
 */
package app.common;

import com.bilibili.bbplayer.Engine.bbpMediaPlayer;

public class FilteringBbpMediaPlayer extends bbpMediaPlayer {
	@Override
	protected void sendToMsg(int what, int arg1, int arg2, Object obj) {
		// these two engine messages are not forwarded
		switch (what) {
			case 285212720:
			case 285212721:
				break;
			default:
				super.sendToMsg(what, arg1, arg2, obj);
		}
	}
}
