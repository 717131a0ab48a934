/*
 * Callback receiving a recording's duration and its local file path.
 */
package com.product.shop.common.widget.input;

public interface VoiceRecordCompleteCallback {

	public void recordFinished(long duration, String fileLocalPath);

}
