package com.v.zy.mobile.listener;

import java.util.HashMap;

/** The user answers chosen in VZyDownloadUserAnswerDialog: list position to VZyUserAnswer. */
public interface ConcernListener {
	void onUserAnswersSelected(HashMap<Integer, Object> answers);
}
