/*
 * Drives the main grid of PelveNiaActivity: a tap plays an entry's sound or opens a combine
 * screen, and a long press offers to copy the sound as the ringtone. The static players list and
 * helpers are shared with CombineScreensTest, and launch resets them before each test.
 */
package jp.com.pelvenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PelveNiaActivityTest {
	/** Every MediaPlayer that the app creates, in order. */
	static final List<MediaPlayer> players = new ArrayList<>();

	/** Robolectric's MediaPlayer decodes nothing: each data source gets a one-second MediaInfo. */
	static void givePlayersMediaInfo() {
		// The list is static and outlives each test, so clearing it keeps index 0 pointing at the
		// test's first player.
		players.clear();
		// Gives every source a 1000 ms duration and no preparation delay, so playback starts at
		// once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static int sourceOf(MediaPlayer player) {
		// The raw resource id the player was created from.
		return shadowOf(player).getSourceResId();
	}

	private PelveNiaActivity activity;
	private GridView grid;

	@Before
	public void launch() {
		givePlayersMediaInfo();
		activity = Robolectric.buildActivity(PelveNiaActivity.class).setup().get();
		grid = activity.findViewById(R.id.gridview);
	}

	private void tap(int position) {
		// Passes the position as the item id too.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private void longPress(int position) {
		// Calls the grid's long-click listener directly with the arguments a real long press would
		// pass.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
	}

	/** Clicks a button of the long press's dialog; the dialog hands the click on through the main looper. */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File ringtone() {
		// Where the copy lands when the ringtone is set.
		return new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones/gyaban.ogg");
	}

	@Test
	public void showsEachEntrysPictureInTheGrid() {
		assertEquals(16, grid.getChildCount());
		for (int i = 0; i < 16; i++) {
			ImageView picture = grid.getChildAt(i).findViewById(R.id.imageview);
			// Each cell must show the drawable named by its own entry's nRscId.
			assertEquals(((BindData) grid.getItemAtPosition(i)).nRscId,
					shadowOf(picture.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void setDataWithAShorterArrayRedrawsOnlyItsEntries() {
		MyAdapter adapter = (MyAdapter) grid.getAdapter();
		adapter.setData(new BindData[] {(BindData) grid.getItemAtPosition(3), (BindData) grid.getItemAtPosition(0)});
		adapter.notifyDataSetChanged();
		// Idling the main looper lets the grid lay out again from the two-entry array.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getChildCount());
		ImageView picture = grid.getChildAt(1).findViewById(R.id.imageview);
		// Entry 0 moved to index 1 still shows its own picture, menu_gyaban.
		assertEquals(R.drawable.menu_gyaban, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapPlaysTheEntrysSound() {
		tap(0);
		assertEquals(R.raw.gyaban, sourceOf(players.get(0)));
		assertTrue(players.get(0).isPlaying());
		assertFalse(players.get(0).isLooping());
		// Tapping the same entry again releases the first player and starts a second one.
		tap(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void tapOnALoopEntryWhileOneLoopsStopsIt() {
		tap(10);
		MediaPlayer loop = players.get(0);
		assertEquals(R.raw.gobasters_wait, sourceOf(loop));
		assertTrue(loop.isLooping() && loop.isPlaying());
		// While one loop entry plays, tapping another only stops it: no player is created, and a
		// third tap starts entry 14's loop.
		tap(14);
		assertFalse(loop.isPlaying());
		assertEquals(1, players.size());
		tap(14);
		assertEquals(R.raw.kyoryuger_wait, sourceOf(players.get(1)));
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void combineEntriesPlayTheEffectAndOpenTheirScreens() {
		int[] positions = {1, 2, 9, 12, 13};
		Class<?>[] screens = {DaiboukenActivity.class, ShinkenoActivity.class, GoukaioActivity.class,
				GobusteroActivity.class, KyoryujinActivity.class};
		for (int i = 0; i < positions.length; i++) {
			tap(positions[i]);
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// Combine entries play parts_combine through the SoundPool in field sp rather than a
		// MediaPlayer, which is why players stays empty.
		SoundPool sp = ReflectionHelpers.getField(activity, "sp");
		assertEquals(5, shadowOf(sp).getResourcePlaybacks(R.raw.parts_combine).size());
		assertTrue(players.isEmpty());
	}

	@Test
	public void yesOnTheLongPressDialogSetsTheRingtone() throws Exception {
		longPress(0);
		assertEquals("着信音に設定しますか？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);

		// The copied file must match the raw resource byte for byte.
		byte[] raw = activity.getResources().openRawResource(R.raw.gyaban).readAllBytes();
		assertArrayEquals(raw, Files.readAllBytes(ringtone().toPath()));
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		// The ringtone is registered through the media content provider, so its URI points there.
		assertTrue(uri.toString().startsWith("content://media/"));
		assertEquals("Ringtone Set OK!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noOnTheLongPressDialogChangesNothing() {
		longPress(0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ringtone().exists());
		// Both the ringtone setting and the toast stay empty after No.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedCopyShowsSetError() throws Exception {
		// A plain file stands where the ringtones folder would be made.
		new File(Environment.getExternalStorageDirectory(), "media").createNewFile();
		longPress(0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Set Error", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void longPressOnACombineEntryOpensNoDialog() {
		// Position 1 is a combine entry, and those open no ringtone dialog.
		longPress(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
