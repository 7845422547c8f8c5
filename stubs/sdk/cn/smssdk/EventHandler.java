// Stand-in for SMSSDK's EventHandler: registered with SMSSDK, told how each request ended
// (afterEvent(event, result, data)), on a background thread.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
