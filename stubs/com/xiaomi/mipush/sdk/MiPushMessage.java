/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushMessage (not on Maven Central): one push message as the SDK hands it
 * to PushMessageReceiver, either pass-through (given to the app as is) or a notification shown by the SDK.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String messageId;
	private final String userAccount;
	private final String title;
	private final String description;
	private final String content;
	private final boolean passThrough;

	public MiPushMessage(String messageId, String userAccount, String title, String description, String content,
			boolean passThrough) {
		this.messageId = messageId;
		this.userAccount = userAccount;
		this.title = title;
		this.description = description;
		this.content = content;
		this.passThrough = passThrough;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public boolean isPassThrough() {
		return passThrough;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},passThrough={" + (passThrough ? 1 : 0) + "},userAccount={"
				+ userAccount + "},title={" + title + "},description={" + description + "},content={" + content + "}";
	}
}
