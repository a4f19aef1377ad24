/*
 * Shows nine tappable machine images looked up from an id table. A tap flips the matching entry in
 * a parallel boolean array, plays a combine or uncombine effect and sets or clears a frame. The
 * combine action turns the array into a bitmask, with bit i for entry i. It then searches a table
 * of mask values for an exact match and shows that entry's image in a reused dialog while its
 * audio plays. No match plays only a failure sound.
 */
package jp.com.pelvenia;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

public class KyoryujinActivity extends Activity implements View.OnClickListener {
	private SoundPool sp;
	private int se_parts_combine;
	private int se_parts_uncombine;

	private ImageView[] mMachineImageViews;

	/**
	 * Pairs one exact combination mask with the audio and image resources used when the selection
	 * equals it.
	 */
	public class MachineData {
		public int nValue;
		public int nSoundID;
		public int nImageID;

		MachineData(int value, int soundID, int imageID) {
			nValue = value;
			nSoundID = soundID;
			nImageID = imageID;
		}
	}

	// 合体の組み合わせ値と音声・画像
	private MachineData md[] = {
			new MachineData(21, R.raw.s3701_kyoryujin, R.drawable.s3701_kyoryujin), // 恐竜神
			new MachineData(13, R.raw.s3702_kyoryujin_stegotchi_zakutor, R.drawable.s3702_kyoryujin_stegotchi_zakutor), // 恐竜神ステザク
			new MachineData(11, R.raw.s3703_kyoryujin_western, R.drawable.s3703_kyoryujin_western), // 恐竜神ウエスタン
			new MachineData(81, R.raw.s3704_kyoryujin_macho, R.drawable.s3704_kyoryujin_macho), // 恐竜神マッチョ
			new MachineData(7, R.raw.s3705_kyoryujin_parasagun_stegotchi, R.drawable.s3705_kyoryujin_parasagun_stegotchi), // 恐竜神パラサガン
			new MachineData(32, R.raw.s3706_pteraidenoh, R.drawable.s3706_pteraidenoh), // プテライデノウ
			new MachineData(53, R.raw.s3707_raidenkyoryujin, R.drawable.s3707_raidenkyoryujin), // 雷電恐竜神
			new MachineData(42, R.raw.s3708_pteraidenoh_western, R.drawable.s3708_pteraidenoh_western), // プテライデノウウエスタン
			new MachineData(96, R.raw.s3709_pteraidenoh_ankydon, R.drawable.s3709_pteraidenoh_ankydon), // プテライデノウアンキドン
			new MachineData(193, R.raw.s3710_kyoryujin_kungfu, R.drawable.s3710_kyoryujin_kungfu), // 恐竜神クンフー
			new MachineData(160, R.raw.s3711_pteraidenoh_bunpachy, R.drawable.s3711_pteraidenoh_bunpachy), // プテライデノウバンパキー
			new MachineData(256, R.raw.s3712_plezuoh, R.drawable.s3712_plezuoh), // プレズオー
			new MachineData(385, R.raw.s3713_bakuretsu_kyoryujin, R.drawable.s3713_bakuretsu_kyoryujin), // 爆裂恐竜神
			new MachineData(384, R.raw.s3714_plezuoh_bunpachy, R.drawable.s3714_plezuoh_bunpachy), // プレズオーバンパキー
			new MachineData(258, R.raw.s3715_plezuoh_parasagun, R.drawable.s3715_plezuoh_parasagun), // プレズオーパラサガン
	};

	// 恐竜神マシン用
	private boolean mMachineArray[] = new boolean[9];

	/**
	 * Created once in onCreate and reused: each match sets a new ImageView as its content.
	 */
	private Dialog m_AnimDlg = null;
	private MediaPlayer mp_combine = null;

	// コントロールID
	private final int[] mLayoutIDs = new int[] { R.id.j01, R.id.j02,
			R.id.j03, R.id.j04, R.id.j05, R.id.j06, R.id.j07, R.id.j08, R.id.j09,
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面をフルスクリーンで表示する
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバーをなくす.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面の設定
		setContentView(R.layout.kyoryujin);

		m_AnimDlg = new Dialog(this, R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		se_parts_combine = sp.load(this, R.raw.parts_combine, 1);
		se_parts_uncombine = sp.load(this, R.raw.parts_uncombine, 1);

		setLayout();

		for (int i = 0; i < mMachineArray.length; i++) {
			// 全部FALSE
			mMachineArray[i] = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.release();
		if (mp_combine != null) {
			mp_combine.release();
		}
	}

	private void setLayout() {
		// ディスプレイ情報を取得する.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		// The scroll view gets the display height less a fixed 155 pixels.
		int height = metric.heightPixels - 155;

		ScrollView sv = (ScrollView) findViewById(R.id.robots);
		// サイズ変更
		sv.getLayoutParams().height = height;

		// イメージからコントロールを生成
		mMachineImageViews = new ImageView[mLayoutIDs.length];

		// Index i of mLayoutIDs, mMachineImageViews and mMachineArray refers to the same machine,
		// so the three arrays must keep the same length and order.
		for (int i = 0; i < mLayoutIDs.length; i++) {
			mMachineImageViews[i] = (ImageView) findViewById(mLayoutIDs[i]);
			// リスナ設定
			mMachineImageViews[i].setOnClickListener(this);
		}
	}

	// コントロールIDからインデックス検索
	private int searchVehicleIndex(int nRscID) {
		// 99 means the id is not in mLayoutIDs. onClick passes only the nine ids in that table, so
		// there it always gets 0 to 8.
		int nIndex = 99;

		for (int i = 0; i < mLayoutIDs.length; i++) {
			if (mLayoutIDs[i] == nRscID) {
				nIndex = i;
				break;
			}
		}

		return nIndex;
	}
	
	// クリックリスナー
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.j01:
		case R.id.j02:
		case R.id.j03:
		case R.id.j04:
		case R.id.j05:
		case R.id.j06:
		case R.id.j07:
		case R.id.j08:
		case R.id.j09:
			int nIndex = searchVehicleIndex(v.getId());
			
			// 恐竜神マシン
			if (mMachineArray[nIndex]) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				mMachineImageViews[nIndex].setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				mMachineImageViews[nIndex].setBackgroundResource(R.drawable.frame);
			}
			// Inverted after the effect is chosen, so the sound and frame reflect the new state.
			mMachineArray[nIndex] = (mMachineArray[nIndex] ? false : true);
			break;
		default:
			break;
		}
	}

	// 恐竜神マシン状態取得
	private int getCombineStatus() {
		int nCombine = 0;
		int nValue = 1;

		// Entry i contributes 2 to the power i, from 1 for j01 up to 256 for j09, so the mask
		// ranges from 0 to 511. Example: j01, j03 and j05 selected give 1+4+16 = 21, the first
		// entry of md.
		for (int i = 0; i < mMachineArray.length; i++) {
			if (mMachineArray[i]) {
				nCombine |= nValue;
			}
			nValue *= 2;
		}

		return nCombine;
	}

	public void onCombineRobot(View v) {
		ImageView imageView = new ImageView(this);
		if (mp_combine != null) {
			mp_combine.release();
		}
		mp_combine = null;

		int nCombine = getCombineStatus();

		// 組み合わせに一致する合体を検索
		for (int i = 0; i < md.length; i++) {
			// The first entry equal to the mask wins. An entry such as 385 = 256+128+1 needs
			// exactly j09, j08 and j01 selected.
			if (nCombine == md[i].nValue) {
				mp_combine = MediaPlayer.create(this, md[i].nSoundID);
				imageView.setImageResource(md[i].nImageID);
				break;
			}
		}

		// Null here means no entry matched, or the player for the matched entry could not be
		// created. Either way the view is dropped and the failure sound plays.
		if (mp_combine == null) {
			imageView = null;
			mp_combine = MediaPlayer.create(this, R.raw.audio_ng36);	// 合体失敗
			mp_combine.start();
		}

		// The listener closes the dialog once the combination audio finishes playing.
		if (imageView != null) {
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();

			if (mp_combine != null) {
				mp_combine.start();
				mp_combine.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						m_AnimDlg.dismiss();
					}
				});
			}
		}
	}
}
