/*
 * Launches each of the five combine screens, taps its machine views and presses the combine
 * button, then checks the robot picture in the dialog, which MediaPlayer plays, and that the
 * dialog is gone after a second. Each SCREENS row also holds, at indexes 3 to 5, the robot's
 * drawable, its voice and the voice played for a wrong set. Players are counted through
 * PelveNiaActivityTest's shared list, so givePlayersMediaInfo must run before any launch.
 */
package jp.com.pelvenia;

import static jp.com.pelvenia.PelveNiaActivityTest.players;
import static jp.com.pelvenia.PelveNiaActivityTest.sourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CombineScreensTest {
	/** Each screen, a set of its machines that makes a robot, and a machine left out of that set. */
	private static final Object[][] SCREENS = {
		{ShinkenoActivity.class, new int[] {R.id.o01, R.id.o02, R.id.o03, R.id.o04, R.id.o05}, R.id.o12,
			R.drawable.s3401_shinkeno, R.raw.s3401_shinkeno, R.raw.audio_ng36},
		{GoukaioActivity.class, new int[] {R.id.m01, R.id.m02, R.id.m03, R.id.m04, R.id.m05}, R.id.g05,
			R.drawable.r01_gokaio, R.raw.r01_gokaio, R.raw.audio_ng},
		{GobusteroActivity.class, new int[] {R.id.m01, R.id.m02, R.id.m03}, R.id.m07,
			R.drawable.gbr02_gobustero, R.raw.gbr02_gobustero, R.raw.audio_ng36},
		{DaiboukenActivity.class, new int[] {R.id.b01, R.id.b02, R.id.b03, R.id.b04, R.id.b05}, R.id.b18,
			R.drawable.s3001_daibouken, R.raw.s3001_daibouken, R.raw.audio_ng36},
		{KyoryujinActivity.class, new int[] {R.id.j01, R.id.j03, R.id.j05}, R.id.j09,
			R.drawable.s3701_kyoryujin, R.raw.s3701_kyoryujin, R.raw.audio_ng36},
	};

	/**
	 * Replaced by each launch; the loop tests start a fresh screen per row without finishing the
	 * one before.
	 */
	private Activity activity;

	@Before
	public void givePlayersMediaInfo() {
		PelveNiaActivityTest.givePlayersMediaInfo();
	}

	@SuppressWarnings("unchecked")
	private void launch(Object screen) {
		// setup() takes the screen through create, start and resume, so its views accept clicks.
		activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
	}

	private void tap(int... machines) {
		for (int machine : machines) {
			activity.findViewById(machine).performClick();
		}
	}

	/** Presses the combine button; returns the robot picture that the dialog shows, or 0 without a dialog. */
	private int combine() {
		activity.findViewById(R.id.play).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be one already dismissed, so only a dialog still showing counts as
		// opened by this press.
		if (dialog == null || !dialog.isShowing()) {
			return 0;
		}
		// Takes the robot picture to be the first child of the dialog's content view.
		ImageView robot = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(robot.getDrawable()).getCreatedFromResId();
	}

	private MediaPlayer voice() {
		// The newest player is the voice of the last press; this throws if the screen has created
		// none.
		return players.get(players.size() - 1);
	}

	private void combinesItsRobot(int screen) {
		Object[] s = SCREENS[screen];
		launch(s[0]);
		tap((int[]) s[1]);
		// The boxed resource id in the row equals the int from combine() only when both name the
		// same drawable.
		assertEquals(s[3], combine());
		assertEquals(s[4], sourceOf(voice()));
		assertTrue(voice().isPlaying());
		// Advancing a second, the length each MediaInfo gives, must leave the dialog closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shinkenoCombinesItsRobot() {
		combinesItsRobot(0);
	}

	@Test
	public void goukaioCombinesItsRobot() {
		combinesItsRobot(1);
	}

	@Test
	public void gobusteroCombinesItsRobot() {
		combinesItsRobot(2);
	}

	@Test
	public void daiboukenCombinesItsRobot() {
		combinesItsRobot(3);
	}

	@Test
	public void kyoryujinCombinesItsRobot() {
		combinesItsRobot(4);
	}

	@Test
	public void anExtraMachinePlaysTheNgVoiceWithoutADialog() {
		for (Object[] s : SCREENS) {
			launch(s[0]);
			tap((int[]) s[1]);
			// Adding one machine outside the set makes the press open no dialog and play the row's
			// wrong-set voice instead.
			tap((int) s[2]);
			assertEquals(0, combine());
			assertEquals(s[5], sourceOf(voice()));
			assertTrue(voice().isPlaying());
			MediaPlayer first = voice();
			assertEquals(0, combine());
			// A second press moves the earlier player to END, the state after release, and starts
			// a new one.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
			assertTrue(voice().isPlaying());
		}
	}

	@Test
	public void aSecondTapClearsTheFrame() {
		for (Object[] s : SCREENS) {
			launch(s[0]);
			int machine = ((int[]) s[1])[0];
			ImageView view = activity.findViewById(machine);
			// Read by reflection, so the screen must keep its SoundPool in a field named sp.
			SoundPool sp = ReflectionHelpers.getField(activity, "sp");
			tap(machine);
			assertEquals(R.drawable.frame, shadowOf(view.getBackground()).getCreatedFromResId());
			assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.parts_combine));
			// A second tap on the same machine removes its frame and plays the uncombine sound.
			tap(machine);
			assertNull(view.getBackground());
			assertTrue(shadowOf(sp).wasResourcePlayed(R.raw.parts_uncombine));
		}
	}

	@Test
	public void goukaioAlternatesItsRobotFor0x008B() {
		launch(GoukaioActivity.class);
		// This set gives a different robot on each press: first r04_gaogokaio, then
		// r05_shinkengokaio, then r04_gaogokaio again.
		tap(R.id.m01, R.id.m02, R.id.m04, R.id.g03);
		assertEquals(R.drawable.r04_gaogokaio, combine());
		assertEquals(R.raw.r04_gaogokaio, sourceOf(voice()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(R.drawable.r05_shinkengokaio, combine());
		assertEquals(R.raw.r05_shinkengokaio, sourceOf(voice()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(R.drawable.r04_gaogokaio, combine());
	}
}
