/*
 * Shows twelve tappable robot icons, each with an on/off state, and plays a combination clip when
 * the combine handler runs. onClick flips one boolean per icon, plays a short sound from the
 * SoundPool built in onCreate, and draws or clears a frame behind the icon. onCombineRobot packs
 * the twelve booleans into a bitmask through getCombineStatus and matches the exact value against
 * a fixed set of combinations. A match shows an image in a dialog with a voice clip that closes
 * the dialog when it finishes; any other value plays a single rejection voice. The flags, the
 * sound ids and the single MediaPlayer field are shared by these methods, and onCreate must run
 * before any handler.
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

public class ShinkenoActivity extends Activity implements View.OnClickListener
{
	// ロボットのアイコン
	private ImageView img_o01 = null;
	private ImageView img_o02 = null;
	private ImageView img_o03 = null;
	private ImageView img_o04 = null;
	private ImageView img_o05 = null;
	private ImageView img_o06 = null;
	private ImageView img_o07 = null;
	private ImageView img_o08 = null;
	private ImageView img_o09 = null;
	private ImageView img_o10 = null;
	private ImageView img_o11 = null;
	private ImageView img_o12 = null;
	// サウンドプール
	private SoundPool sp;
	// エフェクト音
	private int se_parts_combine;
	/**
	 * load returns the ids that onClick passes to play; they stay usable until sp is released in
	 * onDestroy.
	 */
	private int se_parts_uncombine;

	// ロボットの装着状態
	private boolean bSHISHI_ORIGAMI		= false;
	/**
	 * Each flag belongs to the icon with the same position above. Only onClick changes it, and
	 * getCombineStatus gives it one bit, from 0x001 for bSHISHI_ORIGAMI to 0x800 for
	 * bUSHI_ORIGAMI, in declaration order.
	 */
	private boolean bRYU_ORIGAMI 		= false;
	private boolean bKAME_ORIGAMI 		= false;
	private boolean bKUMA_ORIGAMI 		= false;
	private boolean bSARU_ORIGAMI 		= false;
	private boolean bKABUTO_ORIGAMI 	= false;
	private boolean bKAGIKI_ORIGAMI 	= false;
	private boolean bTORA_ORIGAMI 		= false;
	private boolean bIKA_ORIGAMI 		= false;
	private boolean bEBI_ORIGAMI 		= false;
	private boolean bKYOURYU_ORIGAMI 	= false;
	private boolean bUSHI_ORIGAMI 		= false;

	// 合体演出用のダイアログ
	private Dialog m_AnimDlg = null;
	/**
	 * Holds the voice clip of the latest combine request, or null, so it can be released before
	 * the next request and in onDestroy.
	 */
	private MediaPlayer mp_combine = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ステータスバーを非表示にする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.shinkeno);

        // 合体演出用のダイアログ
        m_AnimDlg = new Dialog(this, R.style.DialogEffect);
        // The dialog has its own window, so its title is removed before onCombineRobot later sets
        // its content.
        m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // サウンドプール初期化
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // The pool mixes at most five streams at once, so fast taps overlap up to five effects.
        // Each load uses priority 1.
        se_parts_combine = sp.load(this, R.raw.parts_combine, 1);
        se_parts_uncombine = sp.load(this, R.raw.parts_uncombine, 1);

        // setLayout calls findViewById, so it needs the content view set just above.
        setLayout();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mp_combine is still null if no combine was ever requested, hence the check.
        sp.release();
        if( mp_combine != null ) {
            mp_combine.release();
        }
    }

	/**
	 * Sizes the scrolling robot area to the screen and makes this activity the click handler of
	 * all twelve icons.
	 */
	private void setLayout()
	{
		// 画面高さを取得する
		DisplayMetrics disp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		// ロボット表示部の高さを取得
		int nHeight = disp.heightPixels-155;
		ScrollView sv = (ScrollView)findViewById(R.id.robots);
		// コントロール部のサイズを調整
		sv.getLayoutParams().height = nHeight;

		// 獅子折神を設定
		img_o01 = (ImageView)findViewById(R.id.o01);
		// Every icon shares this one listener, and onClick tells them apart by view id.
		img_o01.setOnClickListener(this);
		// 竜折神を設定
		img_o02 = (ImageView)findViewById(R.id.o02);
		img_o02.setOnClickListener(this);
		// 亀折神を設定
		img_o03 = (ImageView)findViewById(R.id.o03);
		img_o03.setOnClickListener(this);
		// 熊折神を設定
		img_o04 = (ImageView)findViewById(R.id.o04);
		img_o04.setOnClickListener(this);
		// 猿折神を設定
		img_o05 = (ImageView)findViewById(R.id.o05);
		img_o05.setOnClickListener(this);
		// 兜折神を設定
		img_o06 = (ImageView)findViewById(R.id.o06);
		img_o06.setOnClickListener(this);
		// カジキ折神を設定
		img_o07 = (ImageView)findViewById(R.id.o07);
		img_o07.setOnClickListener(this);
		// 虎折神を設定
		img_o08 = (ImageView)findViewById(R.id.o08);
		img_o08.setOnClickListener(this);
		// イカ折神を設定
		img_o09 = (ImageView)findViewById(R.id.o09);
		img_o09.setOnClickListener(this);
		// エビ折神を設定
		img_o10 = (ImageView)findViewById(R.id.o10);
		img_o10.setOnClickListener(this);
		// 恐竜折神を設定
		img_o11 = (ImageView)findViewById(R.id.o11);
		img_o11.setOnClickListener(this);
		// 牛折神を設定
		img_o12 = (ImageView)findViewById(R.id.o12);
		img_o12.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case follows one pattern. If the flag is already on, it plays the uncombine sound
		// and clears the frame; otherwise it plays the combine sound and sets the frame. The flag
		// flips only after the branch, so the branch tests the old state.
		switch( v.getId() ) {
		// 獅子折神
		case R.id.o01 :
			if( bSHISHI_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        // A resource id of 0 removes the background, which is how the frame is taken away.
		        img_o01.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o01.setBackgroundResource(R.drawable.frame);
			}
			// Flipping last keeps the flag, the sound played and the frame in step. Tapping an
			// icon twice leaves it exactly as it started.
			bSHISHI_ORIGAMI = !bSHISHI_ORIGAMI;
			break;
		// 竜折神
		case R.id.o02 :
			if( bRYU_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o02.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o02.setBackgroundResource(R.drawable.frame);
			}
			bRYU_ORIGAMI = !bRYU_ORIGAMI;
			break;
		// 亀折神
		case R.id.o03 :
			if( bKAME_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o03.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o03.setBackgroundResource(R.drawable.frame);
			}
			bKAME_ORIGAMI = !bKAME_ORIGAMI;
			break;
		// 熊折神
		case R.id.o04 :
			if( bKUMA_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o04.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o04.setBackgroundResource(R.drawable.frame);
			}
			bKUMA_ORIGAMI = !bKUMA_ORIGAMI;
			break;
		// 猿折神
		case R.id.o05 :
			if( bSARU_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o05.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o05.setBackgroundResource(R.drawable.frame);
			}
			bSARU_ORIGAMI = !bSARU_ORIGAMI;
			break;
		// 兜折神
		case R.id.o06 :
			if( bKABUTO_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o06.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o06.setBackgroundResource(R.drawable.frame);
			}
			bKABUTO_ORIGAMI = !bKABUTO_ORIGAMI;
			break;
		// カジキ折神
		case R.id.o07 :
			if( bKAGIKI_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o07.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o07.setBackgroundResource(R.drawable.frame);
			}
			bKAGIKI_ORIGAMI = !bKAGIKI_ORIGAMI;
			break;
		// 虎折神
		case R.id.o08 :
			if( bTORA_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o08.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o08.setBackgroundResource(R.drawable.frame);
			}
			bTORA_ORIGAMI = !bTORA_ORIGAMI;
			break;
		// イカ折神
		case R.id.o09 :
			if( bIKA_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o09.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o09.setBackgroundResource(R.drawable.frame);
			}
			bIKA_ORIGAMI = !bIKA_ORIGAMI;
			break;
		// エビ折神
		case R.id.o10 :
			if( bEBI_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o10.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o10.setBackgroundResource(R.drawable.frame);
			}
			bEBI_ORIGAMI = !bEBI_ORIGAMI;
			break;
		// 恐竜折神
		case R.id.o11 :
			if( bKYOURYU_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o11.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o11.setBackgroundResource(R.drawable.frame);
			}
			bKYOURYU_ORIGAMI = !bKYOURYU_ORIGAMI;
			break;
		// 牛折神
		case R.id.o12 :
			if( bUSHI_ORIGAMI ) {
				sp.play(se_parts_uncombine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o12.setBackgroundResource(0);
			} else {
				sp.play(se_parts_combine, 1.0f, 1.0f, 0, 0, 1.0f);
		        img_o12.setBackgroundResource(R.drawable.frame);
			}
			// A view id with no case here does nothing: no sound is played and no flag changes.
			bUSHI_ORIGAMI = !bUSHI_ORIGAMI;
			break;
		}
	}
	
	/**
	 * Builds the mask by OR-ing one bit per set flag. For example, bSHISHI_ORIGAMI through
	 * bSARU_ORIGAMI give 0x1F, which is 31, and adding bKABUTO_ORIGAMI gives 0x3F.
	 */
	private int getCombineStatus() {
		int nCombine = 0;
		if( bSHISHI_ORIGAMI )
			nCombine  |= 0x00000001;
		if( bRYU_ORIGAMI )
			nCombine  |= 0x00000002;
		if( bKAME_ORIGAMI )
			nCombine  |= 0x00000004;
		if( bKUMA_ORIGAMI )
			nCombine  |= 0x00000008;
		if( bSARU_ORIGAMI )
			nCombine  |= 0x00000010;
		if( bKABUTO_ORIGAMI )
			nCombine  |= 0x00000020;
		if( bKAGIKI_ORIGAMI )
			nCombine  |= 0x00000040;
		if( bTORA_ORIGAMI )
			nCombine  |= 0x00000080;
		if( bIKA_ORIGAMI )
			nCombine  |= 0x00000100;
		if( bEBI_ORIGAMI )
			nCombine  |= 0x00000200;
		if( bKYOURYU_ORIGAMI )
			nCombine  |= 0x00000400;
		if( bUSHI_ORIGAMI )
			nCombine  |= 0x00000800;
		
		return nCombine;
	}
	
	// 合体ボタンの処理
	public void onCombineRobot(View v) {
		// A fresh image view is made on every call and becomes the dialog's whole content,
		// replacing the previous image.
		ImageView iv_anim = new ImageView(this);
		if( mp_combine != null ) {
			// The previous clip is released before a new one is created, so at most one player is
			// held at a time.
			mp_combine.release();
		}
		mp_combine = null;
		int nCombine = getCombineStatus();
		// Cases match the exact mask. Any extra or missing flag falls through to default. For
		// example, the five base flags plus bTORA_ORIGAMI give 0x9F and match, but adding
		// bIKA_ORIGAMI as well gives 0x19F, which matches nothing.
		switch( nCombine ) {
		// シンケンオー
		case 0x01|0x02|0x04|0x08|0x10 :
			mp_combine = MediaPlayer.create(this, R.raw.s3401_shinkeno);
			iv_anim.setImageResource(R.drawable.s3401_shinkeno);
			break;
		// カブトシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x20 :
			mp_combine = MediaPlayer.create(this, R.raw.s3402_kabutoshinkeno);
			iv_anim.setImageResource(R.drawable.s3402_kabutoshinkeno);
			break;
		// カジキシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x40 :
			mp_combine = MediaPlayer.create(this, R.raw.s3403_kagikishinkeno);
			iv_anim.setImageResource(R.drawable.s3403_kagikishinkeno);
			break;
		// トラシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x80 :
			mp_combine = MediaPlayer.create(this, R.raw.s3404_torashinkeno);
			iv_anim.setImageResource(R.drawable.s3404_torashinkeno);
			break;
		// 大天空
		case 0x20|0x40|0x80 :
			mp_combine = MediaPlayer.create(this, R.raw.s3405_daitenkuu);
			iv_anim.setImageResource(R.drawable.s3405_daitenkuu);
			break;
		// テンクウシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x20|0x40|0x80 :
			mp_combine = MediaPlayer.create(this, R.raw.s3406_tenkuushinkeno);
			iv_anim.setImageResource(R.drawable.s3406_tenkuushinkeno);
			break;
		// イカシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x100 :
			mp_combine = MediaPlayer.create(this, R.raw.s3407_ikashinkeno);
			iv_anim.setImageResource(R.drawable.s3407_ikashinkeno);
			break;
		// 大海王
		case 0x200 :
			mp_combine = MediaPlayer.create(this, R.raw.s3408_daikaio);
			iv_anim.setImageResource(R.drawable.s3408_daikaio);
			break;
		// ダイカイシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x200 :
			mp_combine = MediaPlayer.create(this, R.raw.s3409_daikaishinkeno);
			iv_anim.setImageResource(R.drawable.s3409_daikaishinkeno);
			break;
		// キョウリュウシンケンオー
		case 0x01|0x02|0x04|0x08|0x10|0x400 :
			mp_combine = MediaPlayer.create(this, R.raw.s3410_kyouryushinkeno);
			iv_anim.setImageResource(R.drawable.s3410_kyouryushinkeno);
			break;
		// 猛牛大王
		case 0x0800 :
			mp_combine = MediaPlayer.create(this, R.raw.s3411_mougyudaio);
			iv_anim.setImageResource(R.drawable.s3411_mougyudaio);
			break;
		// サムライハオー
		case 0x00000001|0x00000002|0x00000004|0x00000008|0x00000010|0x00000020|0x00000040|0x00000080|0x00000100|0x00000200|0x00000800 :
			mp_combine = MediaPlayer.create(this, R.raw.s3412_samuraihao);
			iv_anim.setImageResource(R.drawable.s3412_samuraihao);
			break;
		// 該当する合体なし
		default :
			// A null image skips the dialog block below, so this case only plays audio.
			iv_anim = null;
			// ＮＧ音声を再生
			mp_combine = MediaPlayer.create(this, R.raw.audio_ng36);
			// Playback starts here because the later start call sits inside the block that this
			// case skips.
			mp_combine.start();
			break;
		}

		// Only a matched combination reaches this block.
		if( iv_anim != null ) {
			// 合体画像をセットする
			m_AnimDlg.setContentView(iv_anim);
			// アニメーションを表示
			m_AnimDlg.show();
			// 音声再生をする
			if( mp_combine != null ) {
				// MediaPlayer.create returns null when it fails. In that case no listener is set,
				// and nothing in this method closes the dialog shown above.
				mp_combine.start();
				// 音声の再生が終わったらダイアログを閉じる
				mp_combine.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						// The dialog closes when playback ends. The player is kept until the next
						// combine request or onDestroy releases it.
						m_AnimDlg.dismiss();
					}
				});
			}
		}
	}
}
