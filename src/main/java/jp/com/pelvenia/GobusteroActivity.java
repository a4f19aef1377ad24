/*
 * Lets the user toggle seven part images, each with its own flag; a tap plays a combine or
 * uncombine sound and adds or clears a frame background. onCombineRobot tests all seven flags
 * against eleven exact patterns in turn; the matching pattern picks a sound and image, shown in a
 * dialog that closes when the sound ends. Any other selection, including none, plays one fallback
 * sound and shows no dialog. onCreate sets up the dialog, sound pool and views that later calls
 * use, and onDestroy releases the sound pool and current player.
 */
package jp.com.pelvenia;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

public class GobusteroActivity extends Activity implements OnClickListener {
	private SoundPool sp;
	/**
	 * Selection flags, true when framed: m01 sets bCB01, m02 bGT02, m03 bRH03, m04 bBC04, m05
	 * bSJ05, m06 bFS00 and m07 bLT06.
	 */
	private boolean bCB01 = false;
	private boolean bGT02 = false;
	private boolean bRH03 = false;
	private boolean bBC04 = false;
	private boolean bSJ05 = false;
	private boolean bFS00 = false;
	private boolean bLT06 = false;
	private int se_parts_combine;
	private int se_parts_uncombine;

	private ImageView img_m01;
	private ImageView img_m02;
	private ImageView img_m03;
	private ImageView img_m04;
	private ImageView img_m05;
	private ImageView img_m06;
	private ImageView img_m07;

	/**
	 * Created once in onCreate and reused for every result; only its content view is replaced.
	 */
	private Dialog m_AnimDlg = null;
	/**
	 * At most one player is kept; onCombineRobot releases the previous one before making another.
	 */
	private MediaPlayer mp_combine = null;

	/** アクティビティが初回起動されたときに呼ばれます */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gobustero);

		m_AnimDlg = new Dialog(this, R.style.DialogEffect);
		m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Up to five sounds may overlap on the music stream; the two load ids below are what
		// onClick plays.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		se_parts_combine = sp.load(this, R.raw.parts_combine, 1);
		se_parts_uncombine = sp.load(this, R.raw.parts_uncombine, 1);		
		// Called after setContentView because it looks up views in the gobustero layout.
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
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a display 1280 pixels tall leaves the scroll area 1125 pixels.
		int nHeight = metrics.heightPixels - 155; //(100+20+35)
		ScrollView sv = (ScrollView) findViewById(R.id.robots);
		LayoutParams params = sv.getLayoutParams();
		params.height = nHeight;

		img_m01 = (ImageView) this.findViewById(R.id.m01);
		img_m01.setOnClickListener(this);
		img_m02 = (ImageView) this.findViewById(R.id.m02);
		img_m02.setOnClickListener(this);
		img_m03 = (ImageView) this.findViewById(R.id.m03);
		img_m03.setOnClickListener(this);
		img_m04 = (ImageView) this.findViewById(R.id.m04);
		img_m04.setOnClickListener(this);
		img_m05 = (ImageView) this.findViewById(R.id.m05);
		img_m05.setOnClickListener(this);
		img_m06 = (ImageView) this.findViewById(R.id.m06);
		img_m06.setOnClickListener(this);
		img_m07 = (ImageView) this.findViewById(R.id.m07);
		img_m07.setOnClickListener(this);
	}

	// click listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m01:
			// The old flag chooses the sound and frame, then is flipped, so two taps on an image
			// undo each other.
			if (bCB01) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m01.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m01.setBackgroundResource(R.drawable.frame);
			}
			bCB01 = !bCB01;
			break;
		case R.id.m02:
			if (bGT02) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m02.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m02.setBackgroundResource(R.drawable.frame);
			}
			bGT02 = !bGT02;
			break;
		case R.id.m03:
			if (bRH03) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m03.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m03.setBackgroundResource(R.drawable.frame);
			}
			bRH03 = !bRH03;
			break;
		case R.id.m04:
			if (bBC04) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m04.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m04.setBackgroundResource(R.drawable.frame);
			}
			bBC04 = !bBC04;
			break;
		case R.id.m05:
			if (bSJ05) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m05.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m05.setBackgroundResource(R.drawable.frame);
			}
			bSJ05 = !bSJ05;
			break;
		// m06 toggles bFS00, not a flag numbered 06; bLT06 belongs to m07 below.
		case R.id.m06:
			if (bFS00) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m06.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m06.setBackgroundResource(R.drawable.frame);
			}
			bFS00 = !bFS00;
			break;
		case R.id.m07:
			if (bLT06) {
				sp.play(se_parts_uncombine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m07.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0F, 1.0F, 0, 0, 1.0F);
				img_m07.setBackgroundResource(R.drawable.frame);
			}
			bLT06 = !bLT06;
			break;
		}
	}

	public void onCombineRobot(View v) {
		// Set to null when no pattern matches, which tells the code below to skip the dialog.
		ImageView imageView = new ImageView(this);
		// コンバインする
		if(mp_combine != null)
		{
			mp_combine.release();
		}
		mp_combine = null;
		// Each test names all seven flags, so a pattern matches only the exact selection, and the
		// eleven patterns are all different, so their order does not change the result; example:
		// m01 alone matches here, but m01 with m05 skips to a pattern further down.
		if (bCB01 && !bGT02 && !bRH03 && !bBC04 && !bSJ05 && !bFS00 && !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.complete);
			imageView.setImageResource(R.drawable.gbr01_gobusterace);
		} else if (!bCB01 && bGT02 && !bRH03 && !bBC04 && !bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.complete);
			imageView.setImageResource(R.drawable.gbr01_gollira);
		} else if (!bCB01 && !bGT02 && bRH03 && !bBC04 && !bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.complete);
			imageView.setImageResource(R.drawable.gbr01_rabitt);
		} else if (!bCB01 && !bGT02 && !bRH03 && bBC04 && !bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr03_gobusterbeat);
			imageView.setImageResource(R.drawable.gbr03_gobusterbeat);
		} else if (bCB01 && bGT02 && bRH03 && !bBC04 && !bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr02_gobustero);
			imageView.setImageResource(R.drawable.gbr02_gobustero);
		} else if (!bCB01 && !bGT02 && !bRH03 && bBC04 && bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr04_gobusterhercule);
			imageView.setImageResource(R.drawable.gbr04_gobusterhercule);
		} else if (bCB01 && bGT02 && bRH03 && bBC04 && bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr05_greatbuster);
			imageView.setImageResource(R.drawable.gbr05_greatbuster);
		} else if (bCB01 && bGT02 && !bRH03 && !bBC04 && !bSJ05 && bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.complete);
			imageView.setImageResource(R.drawable.gbr06_gobusterkeroo);
		} else if (bCB01 && !bGT02 && !bRH03 && !bBC04 && bSJ05 && !bFS00
				&& !bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr07_gobusteracestagcustom);
			imageView.setImageResource(R.drawable.gbr07_gobusteracestagcustom);
		} else if (!bCB01 && bGT02 && bRH03 && !bBC04 && !bSJ05 && !bFS00
				&& bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr08_gobusterlioh);
			imageView.setImageResource(R.drawable.gbr08_gobusterlioh);
		} else if (!bCB01 && bGT02 && bRH03 && bBC04 && bSJ05 && !bFS00
				&& bLT06) {
			mp_combine = MediaPlayer.create(this, R.raw.gbr09_gobusterking);
			imageView.setImageResource(R.drawable.gbr09_gobusterking);
		} else {
			// Covers every other selection, the empty one too; the fallback sound starts at once
			// and no dialog opens.
			imageView = null;
			mp_combine = MediaPlayer.create(this, R.raw.audio_ng36);
			mp_combine.start();
		}

		if(imageView!= null)
		{
			// show the combined robot until its sound ends
			m_AnimDlg.setContentView(imageView);
			m_AnimDlg.show();
	
			// MediaPlayer.create returns null if creation fails, so the player is checked before
			// it is started.
			if(mp_combine != null)
			{
				mp_combine.start();
				mp_combine.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						m_AnimDlg.dismiss();
					}
				});
			}
		}
	}
}
