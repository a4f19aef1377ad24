/*
 * Shows a grid of twelve tappable machine images, where each tap toggles that machine's selected
 * flag, plays a combine or uncombine effect and draws or clears a frame behind the image. The
 * combine action packs the twelve flags into a bitmask and matches the mask exactly against a
 * fixed set of combinations. A match shows its image in a reused dialog while its audio plays, and
 * the dialog closes when playback completes. Any other mask plays only a failure sound. onCreate
 * must run before any click, since the handlers use the pool, dialog and views it creates.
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

public class GoukaioActivity extends Activity implements View.OnClickListener {
	private ImageView img_m01;
	private ImageView img_m02;
	private ImageView img_m03;
	private ImageView img_m04;
	private ImageView img_m05;
	private ImageView img_m06;
	private ImageView img_g01;
	private ImageView img_g02;
	private ImageView img_g03;
	private ImageView img_g04;
	private ImageView img_g05;
	private ImageView img_g06;

	/**
	 * Selection flags, one per image, all false when the activity opens. onClick reads each one to
	 * choose the effect and then inverts it, and getCombineStatus reads them to build the mask.
	 */
	private boolean bGOKAIGAREON = false;
	private boolean bGOKAIJET = false;
	private boolean bGOKAITRAILER = false;
	private boolean bGOKAIRACER = false;
	private boolean bGOKAIMARINE = false;
	private boolean bGOJYUREX = false;
	private boolean bMAGIDRAGON = false;
	private boolean bPATOSTRIKER = false;
	private boolean bGAOLION = false;
	private boolean bFUURAIMARU = false;
	private boolean bMACHLCON = false;
	private boolean bVARIDORIN = false;

	/**
	 * The short effects are loaded into this pool once, and the se_ fields hold the sample ids
	 * returned by load. The pool is released in onDestroy.
	 */
	private SoundPool sp;
	private int se_parts_combine;
	private int se_parts_uncombine;
	private int se_patostriker;
	private int se_gaolion;
	private int se_machlcon;

	private Dialog m_AnimDlg = null;
	/**
	 * At most one combination player is held at a time: onCombineRobot releases the previous one
	 * before creating the next, and onDestroy releases whatever is left.
	 */
	private MediaPlayer mp_combine = null;
	/**
	 * Flips on each match of mask 0x008B, so that combination alternates between two results.
	 * While it is false, the next match gives the r04 result.
	 */
	private boolean bShinken = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 画面をフルスクリーンで表示する
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバーをなくす.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 画面の設定
		setContentView(R.layout.goukaio);

		// Created once and reused: each successful combination sets a new ImageView as its content
		// before showing it.
		m_AnimDlg = new Dialog(this, R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Up to five effects can sound at the same time, all on the music stream.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		se_parts_combine = sp.load(this, R.raw.parts_combine, 1);
		se_parts_uncombine = sp.load(this, R.raw.parts_uncombine, 1);
		se_patostriker = sp.load(this, R.raw.g02_patostriker, 1);
		se_gaolion = sp.load(this, R.raw.g03_gaolion, 1);
		se_machlcon = sp.load(this, R.raw.g05_machlcon, 1);

		setLayout();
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

		// The scroll view gets the full display height less a fixed 155 pixels, so a
		// 1280-pixel-high display gives it 1125.
		int height = metric.heightPixels - 155;

		ScrollView sv = (ScrollView) findViewById(R.id.robots);
		// サイズ変更
		sv.getLayoutParams().height = height;

		img_m01 = (ImageView) findViewById(R.id.m01);
		img_m01.setOnClickListener(this);

		img_m02 = (ImageView) findViewById(R.id.m02);
		img_m02.setOnClickListener(this);

		img_m03 = (ImageView) findViewById(R.id.m03);
		img_m03.setOnClickListener(this);

		img_m04 = (ImageView) findViewById(R.id.m04);
		img_m04.setOnClickListener(this);

		img_m05 = (ImageView) findViewById(R.id.m05);
		img_m05.setOnClickListener(this);

		img_m06 = (ImageView) findViewById(R.id.m06);
		img_m06.setOnClickListener(this);

		img_g01 = (ImageView) findViewById(R.id.g01);
		img_g01.setOnClickListener(this);

		img_g02 = (ImageView) findViewById(R.id.g02);
		img_g02.setOnClickListener(this);

		img_g03 = (ImageView) findViewById(R.id.g03);
		img_g03.setOnClickListener(this);

		img_g04 = (ImageView) findViewById(R.id.g04);
		img_g04.setOnClickListener(this);

		img_g05 = (ImageView) findViewById(R.id.g05);
		img_g05.setOnClickListener(this);

		img_g06 = (ImageView) findViewById(R.id.g06);
		img_g06.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case handles one machine. If it was selected, the uncombine sound plays and
		// background resource 0 clears the frame. Otherwise a selection sound plays and the frame
		// drawable is set. The flag is tested before it is inverted, so the sound and frame match
		// the new state.
		switch (v.getId()) {
		case R.id.m01:
			if (bGOKAIGAREON) {
				// The play arguments are left and right volume 1.0, priority 0, no loop and normal
				// rate.
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m01.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m01.setBackgroundResource(R.drawable.frame);
			}
			bGOKAIGAREON = (bGOKAIGAREON ? false : true);
			break;
		case R.id.m02:
			if (bGOKAIJET) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m02.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m02.setBackgroundResource(R.drawable.frame);
			}
			bGOKAIJET = (bGOKAIJET ? false : true);
			break;
		case R.id.m03:
			if (bGOKAITRAILER) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m03.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m03.setBackgroundResource(R.drawable.frame);
			}
			bGOKAITRAILER = (bGOKAITRAILER ? false : true);
			break;
		case R.id.m04:
			if (bGOKAIRACER) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m04.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m04.setBackgroundResource(R.drawable.frame);
			}
			bGOKAIRACER = (bGOKAIRACER ? false : true);
			break;
		case R.id.m05:
			if (bGOKAIMARINE) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m05.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m05.setBackgroundResource(R.drawable.frame);
			}
			bGOKAIMARINE = (bGOKAIMARINE ? false : true);
			break;
		case R.id.m06:
			if (bGOJYUREX) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m06.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m06.setBackgroundResource(R.drawable.frame);
			}
			bGOJYUREX = (bGOJYUREX ? false : true);
			break;
		case R.id.g01:
			if (bMAGIDRAGON) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g01.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g01.setBackgroundResource(R.drawable.frame);
			}
			bMAGIDRAGON = (bMAGIDRAGON ? false : true);
			break;
		case R.id.g02:
			if (bPATOSTRIKER) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g02.setBackgroundResource(0);
			} else {
				// Selecting g02, g03 or g05 plays that machine's own sample instead of the shared
				// combine sound. Deselecting them still plays the shared uncombine sound.
				sp.play(se_patostriker, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g02.setBackgroundResource(R.drawable.frame);
			}
			bPATOSTRIKER = (bPATOSTRIKER ? false : true);
			break;
		case R.id.g03:
			if (bGAOLION) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g03.setBackgroundResource(0);
			} else {
				sp.play(se_gaolion, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g03.setBackgroundResource(R.drawable.frame);
			}
			bGAOLION = (bGAOLION ? false : true);
			break;
		case R.id.g04:
			if (bFUURAIMARU) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g04.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g04.setBackgroundResource(R.drawable.frame);
			}
			bFUURAIMARU = (bFUURAIMARU ? false : true);
			break;
		case R.id.g05:
			if (bMACHLCON) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g05.setBackgroundResource(0);
			} else {
				sp.play(se_machlcon, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g05.setBackgroundResource(R.drawable.frame);
			}
			bMACHLCON = (bMACHLCON ? false : true);
			break;
		case R.id.g06:
			if (bVARIDORIN) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g06.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_g06.setBackgroundResource(R.drawable.frame);
			}
			bVARIDORIN = (bVARIDORIN ? false : true);
			break;
		default:
			break;
		}
	}

	/**
	 * Packs the flags into one int, one bit per machine. The bit order differs from the image
	 * order: m06's flag takes 0x0200, not 0x0020. With all twelve selected the mask is 0x0FFF.
	 * Example: m01, m02 and m04 plus g03 give 0x0001|0x0002|0x0008|0x0080 = 0x008B.
	 */
	private int getCombineStatus() {
		int nCombine = 0;

		if (bGOKAIGAREON) {
			nCombine |= 0x0001;
		}
		if (bGOKAIJET) {
			nCombine |= 0x0002;
		}
		if (bGOKAITRAILER) {
			nCombine |= 0x0004;
		}
		if (bGOKAIRACER) {
			nCombine |= 0x0008;
		}
		if (bGOKAIMARINE) {
			nCombine |= 0x0010;
		}

		if (bMAGIDRAGON) {
			nCombine |= 0x0020;
		}
		if (bPATOSTRIKER) {
			nCombine |= 0x0040;
		}
		if (bGAOLION) {
			nCombine |= 0x0080;
		}
		if (bFUURAIMARU) {
			nCombine |= 0x0100;
		}
		if (bGOJYUREX) {
			nCombine |= 0x0200;
		}
		if (bMACHLCON) {
			nCombine |= 0x0400;
		}
		if (bVARIDORIN) {
			nCombine |= 0x0800;
		}

		return nCombine;
	}

	/**
	 * The View argument is never read. Matching is exact, so a superset of a combination does not
	 * match: 0x001F plus any further bit falls to the failure case.
	 */
	public void onCombineRobot(View v) {
		ImageView imageView = new ImageView(this);
		if (mp_combine != null) {
			mp_combine.release();
		}
		mp_combine = null;

		int nCombine = getCombineStatus();
		switch (nCombine) {
		// 0x001F is the five bits 0x0001 to 0x0010, that is, m01 to m05 selected and nothing else.
		case 0x001F:
			mp_combine = MediaPlayer.create(this, R.raw.r01_gokaio);
			imageView.setImageResource(R.drawable.r01_gokaio);
			break;
		// 0x003F and 0x005F are those same five plus g01 (0x0020) or g02 (0x0040).
		case 0x003F:
			mp_combine = MediaPlayer.create(this, R.raw.r02_majigokaio);
			imageView.setImageResource(R.drawable.r02_majigokaio);
			break;
		case 0x005F:
			mp_combine = MediaPlayer.create(this, R.raw.r03_decagokaio);
			imageView.setImageResource(R.drawable.r03_decagokaio);
			break;
		// 同じ組み合わせで交互に切り替え
		case 0x008B:
			if (!bShinken) {
				mp_combine = MediaPlayer.create(this, R.raw.r04_gaogokaio);
				imageView.setImageResource(R.drawable.r04_gaogokaio);
				bShinken = true;
			} else {
				mp_combine = MediaPlayer.create(this, R.raw.r05_shinkengokaio);
				imageView.setImageResource(R.drawable.r05_shinkengokaio);
				bShinken = false;
			}
			break;
		// 0x011F is m01 to m05 plus g04 (0x0100), and 0x081F is the same five plus g06 (0x0800).
		case 0x011F:
			mp_combine = MediaPlayer.create(this, R.raw.r06_harikengokaio);
			imageView.setImageResource(R.drawable.r06_harikengokaio);
			break;
		// 0x0217 is m06 (0x0200) with m05, m03, m02 and m01. 0x0601 is g05 (0x0400) and m06 with
		// m01 only.
		case 0x0217:
			mp_combine = MediaPlayer.create(this, R.raw.r07_gojuugokaio);
			imageView.setImageResource(R.drawable.r07_gojuugokaio);
			break;
		// 0x040B = g05 (0x0400) + m04 (0x0008) + m02 (0x0002) + m01 (0x0001).
		case 0x040B:
			mp_combine = MediaPlayer.create(this, R.raw.r08_goongokaio);
			imageView.setImageResource(R.drawable.r08_goongokaio);
			break;
		case 0x0601:
			mp_combine = MediaPlayer.create(this, R.raw.r09_kanzengokaio);
			imageView.setImageResource(R.drawable.r09_kanzengokaio);
			break;
		case 0x081F:
			mp_combine = MediaPlayer.create(this, R.raw.r10_gorengokaio);
			imageView.setImageResource(R.drawable.r10_gorengokaio);
			break;
		// 無効な組み合わせ
		default:
			// Nulling the view skips the dialog below, so an invalid combination gives only the
			// failure sound. mp_combine keeps that player until the next call or onDestroy
			// releases it.
			imageView = null;
			mp_combine = MediaPlayer.create(this, R.raw.audio_ng);
			mp_combine.start();
			break;
		}

		// The dialog is shown before playback starts, and the completion listener dismisses it
		// when the combination audio ends. If creating the player returned null, no listener is
		// set, so nothing here dismisses the dialog.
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
