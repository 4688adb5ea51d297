package inlogic.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.minotra.superdog.Sdog;
import com.minotra.superdogdeluxe.R;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Launcher Activity: hosts the MIDlet. Its content is a RelativeLayout with id 790615 that holds
 * the current Displayable (and the on-screen buttons Sdog adds to it).
 */
public class InlogicMidletActivity extends Activity {

	private static final int KContentLayoutId = 790615;
	private static final int KKeyLeftSoft = -6;
	private static final int KKeyRightSoft = -7;

	/** Logical screen sizes the MIDlet supports, {width, height}. */
	private static final ArrayList<int[]> iResolutions = new ArrayList<int[]>();

	private Sdog iMIDlet;

	public interface DialogConfirmCallback {
		void dialogConfirmed(EditText editText);

		void dialogCancelled(EditText editText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MIDlet.DEFAULT_ACTIVITY = this;
		iResolutions.clear();
		RelativeLayout layout = new RelativeLayout(this);
		layout.setId(KContentLayoutId);
		setContentView(layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		iMIDlet = new Sdog();
	}

	/** The canvas' showNotify follows from the Activity resuming. */
	@Override
	protected void onResume() {
		super.onResume();
		iMIDlet.startApp();
	}

	/** The canvas' hideNotify follows from the Activity pausing. */
	@Override
	protected void onPause() {
		super.onPause();
		iMIDlet.pauseApp();
	}

	/**
	 * The MIDlet ends with the Activity; so does the process, whose static state would otherwise
	 * keep the ended game for the next start.
	 */
	@Override
	protected void onDestroy() {
		if (!iMIDlet.isDestroyed()) {
			iMIDlet.destroyApp(true);
		}
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isVolumeKey(keyCode)) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() == 0) {
			Canvas.pressKey(midpKey(keyCode));
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isVolumeKey(keyCode)) {
			return super.onKeyUp(keyCode, event);
		}
		Canvas.releaseKey(midpKey(keyCode));
		return true;
	}

	private static boolean isVolumeKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	/** Back is the right soft key, Menu the left one; other keys keep their Android codes. */
	private static int midpKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK ? KKeyRightSoft : keyCode == KeyEvent.KEYCODE_MENU ? KKeyLeftSoft : keyCode;
	}

	/** The display's width in landscape. */
	public static int getDisplayWidth() {
		DisplayMetrics dm = MIDlet.DEFAULT_ACTIVITY.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Registers a logical screen size. The canvas gets the registered size whose shape is nearest
	 * the landscape display's (the larger one on a tie).
	 */
	public static void addSupportedResolution(int w, int h) {
		for (int[] res : iResolutions) {
			if (res[0] == w && res[1] == h) {
				return;
			}
		}
		iResolutions.add(new int[] {w, h});
		DisplayMetrics dm = MIDlet.DEFAULT_ACTIVITY.getResources().getDisplayMetrics();
		float shape = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
		int[] best = null;
		for (int[] res : iResolutions) {
			float diff = Math.abs((float) res[0] / res[1] - shape);
			float bestDiff = best == null ? Float.MAX_VALUE : Math.abs((float) best[0] / best[1] - shape);
			if (diff < bestDiff || diff == bestDiff && res[0] > best[0]) {
				best = res;
			}
		}
		Canvas.setLogicalSize(best[0], best[1]);
	}

	/** Opens a text entry dialog on the UI thread and returns at once. */
	public static void openDialog_textEntry(final String title, final String text, final DialogConfirmCallback callback) {
		final Activity activity = MIDlet.DEFAULT_ACTIVITY;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View view = activity.getLayoutInflater().inflate(R.layout.dialog_text_entry, null);
				final EditText editText = view.findViewById(R.id.editText);
				editText.setText(text);
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setView(view)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.dialogConfirmed(editText);
							}
						})
						.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.dialogCancelled(editText);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								callback.dialogCancelled(editText);
							}
						})
						.show();
			}
		});
	}
}
