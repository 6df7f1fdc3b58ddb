/*
 * Shows the about layout and, each time it resumes as part of a voice interaction, asks "Are you
 * sure?" through the VoiceInteractor with a single "Yes" option. Exactly one spoken pick shows a
 * success toast; any other outcome or a cancel closes the activity. Outside voice interaction it
 * only shows a toast.
 */
package com.dorromex.activity;

import android.app.Activity;
import android.app.VoiceInteractor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dorromex.R;

public class MyVoiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutqat);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the prompt is submitted again each time the activity returns
		// to the foreground.
		if (isVoiceInteraction()) {
			Toast.makeText(MyVoiceActivity.this, "voice interaction", Toast.LENGTH_SHORT).show();
			startVoiceTrigger();
		} else {
			Toast.makeText(MyVoiceActivity.this, "Not voice interaction", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void startVoiceTrigger() {
		Log.d("TAG", "startVoiceTrigger: ");
		// Index 1 identifies the option; the synonyms let "ready", "go" or "ok" count as picking
		// it.
		VoiceInteractor.PickOptionRequest.Option option1 = new VoiceInteractor.PickOptionRequest.Option("Yes", 1);
		option1.addSynonym("ready");
		option1.addSynonym("go");
		option1.addSynonym("ok");

		VoiceInteractor.Prompt prompt = new VoiceInteractor.Prompt("Are you sure?");
		getVoiceInteractor().submitRequest(new VoiceInteractor.PickOptionRequest(prompt,
				new VoiceInteractor.PickOptionRequest.Option[]{option1}, null) {
			@Override
			public void onPickOptionResult(boolean finished,
										   VoiceInteractor.PickOptionRequest.Option[] selections,
										   Bundle result) {
				// Needs a finished request with exactly one selection; partial or empty results
				// close the activity.
				if (finished && selections.length == 1) {
					Message message = Message.obtain();
					message.obj = result;
					Toast.makeText(MyVoiceActivity.this, "Success", Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}
}
