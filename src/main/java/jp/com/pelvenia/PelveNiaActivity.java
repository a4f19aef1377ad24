/*
 * Shows a grid of sound, video and sub-screen entries from the fixed mDatas table and routes each
 * tap by the entry's flags. Widget entries play a short effect and open another activity, video
 * entries play a clip from external storage, and the rest play a bundled sound through one shared
 * MediaPlayer. Each action first releases that player, so only one sound plays at a time. A long
 * press can copy a sound to external storage and register it as the default ringtone. A missing
 * clip is downloaded by AsyncFileLoader, with a Handler polling progress into a ProgressDialog and
 * replaying the clip once the task finishes.
 */
package jp.com.pelvenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PelveNiaActivity extends Activity {
	/**
	 * Fixed menu table; the grid position passed to every handler indexes straight into this
	 * array, so its order is the on-screen order.
	 */
	private BindData [] mDatas = {
		    new BindData ("ギャバン蒸着", "gyaban.ogg", R.drawable.menu_gyaban, R.raw.gyaban, false, false, ""),
		    new BindData ("ダイボウケン", "", R.drawable.menu_daibouken, 0, false, true, ""),
		    new BindData ("シンケンオー", "", R.drawable.menu_shinkeno, 0, false, true, ""),
		    new BindData ("テンソウダーオープン音", "goseiger_gacha.ogg", R.drawable.menu_goseiger_gacha, R.raw.goseiger_gacha, false, false, ""),
		    new BindData ("スカイック族", "goseiger_skyic.ogg", R.drawable.menu_goseiger_skyic, R.raw.goseiger_skyic, false, false, ""),
		    new BindData ("シーイック族", "goseiger_seaic.ogg", R.drawable.menu_goseiger_seaic, R.raw.goseiger_seaic, false, false, ""),
		    new BindData ("ランディック族", "goseiger_landic.ogg", R.drawable.menu_goseiger_landic, R.raw.goseiger_landic, false, false, ""),
		    new BindData ("ゴーカイジャーNG音", "goukai_ng.ogg", R.drawable.menu_goukai_ng, R.raw.goukai_ng, false, false, ""),
		    new BindData ("ファイナルウェイブ", "finalwave.ogg", R.drawable.menu_finalwave, R.raw.finalwave, false, false, ""),
		    new BindData ("ゴーカイオー", "", R.drawable.menu_goukaio, 0, false, true, ""),
		    new BindData ("ゴーバスターズ変身音", "gobasters_wait.ogg", R.drawable.menu_gobasters_wait, R.raw.gobasters_wait, true, false, ""),
		    new BindData ("ライオブラスター", "gobuster_liobraster.ogg", R.drawable.menu_gobuster_liobraster, R.raw.gobuster_liobraster, false, false, ""),
		    new BindData ("ゴーバスターオー", "", R.drawable.menu_gobustero, 0, false, true, ""),
		    new BindData ("キョウリュウジン", "", R.drawable.menu_kyoryujin, 0, false, true, ""),
		    new BindData ("キョウリュウジャー変身音", "kyoryuger_wait.ogg", R.drawable.menu_kyoryuger_wait, R.raw.kyoryuger_wait, true, false, ""),
		    new BindData ("トッキュウジャー変身音", "tokkyuuger_wait.ogg", R.drawable.menu_tokkyuuger_wait, R.raw.tokkyuuger_wait, true, false, ""),
	};
    /**
     * Holds the text and image view of one grid cell.
     */
    static class ViewHolder {
        TextView  textView;
        ImageView imageView;
    }
	
    private MyAdapter      adp;
    /**
     * Relative at first; onCreate prefixes the external storage root once, and copyRaw2Sd and
     * setRingTone rely on the full form.
     */
    private String         path      = "/media/audio/ringtones/";
    private MediaPlayer    mp;
	private SoundPool      sp;
    /**
     * Sound ID returned by SoundPool.load, passed to play in goWidget.
     */
    private int            se_parts_combine;
	
	private final String   VideoURL  = "http://videos.example/apk/android/supersentai/";
    private String         strVideoURL = "";
    private String         strDownloadFile = "";
    /**
     * Remembered so the progress handler can replay the same entry once its download finishes.
     */
    private int            nSelectPosition = 0;

    /**
     * Frameless dialog reused for every clip; doVideo swaps in a new VideoView each time.
     */
    private Dialog m_AnimDlg = null;

    /**
     * True while a looping entry is playing; doSound uses it to make a second tap on a looping
     * entry stop it.
     */
    private boolean bLooping = false;
    /**
     * Kept in a field because the dialog's OK listener runs later and reads the position from
     * here.
     */
    private int nRingTonePosition = 0;


    /** 非同期ファイルローダー. */
    private AsyncFileLoader fileLoader;

    /** ProgressDialog. */
    public ProgressDialog progressDialog;

    /** プログレス用Handler. */
    private Handler progressHandler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // フルスクリーン化
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // タイトルバー非表示化
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before this, because window features can no
        // longer be requested once content is set.
        setContentView(R.layout.main);
        
        GridView gridview = (GridView) findViewById(R.id.gridview);
        adp = new MyAdapter(this, R.layout.item, mDatas);
        gridview.setAdapter(adp);
        
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Widget flag wins over a video path, and an empty video path falls back to the
                // raw sound.
                if (mDatas[position].bWidget) {
                	goWidget(position);
                } else if(!mDatas[position].strVideoPath.equals("")) {
                	doVideo(position);
                } else {
                	doSound(position);
                }
            }
        });
        gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			
        	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
					long id) {
        		// Widget entries have no sound, so only the other entries offer the ringtone
        		// dialog.
        		if (!mDatas[position].bWidget) {
        			setSound(position);
        		}
				// Returning false leaves the long press unconsumed.
				return false;
			}
        });
    
        path = Environment.getExternalStorageDirectory() + path;
        
        // Up to five simultaneous streams on the music stream; the effect is loaded once here and
        // reused.
        sp = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        se_parts_combine = sp.load(this, R.raw.parts_combine, 1);

        m_AnimDlg = new Dialog(PelveNiaActivity.this,R.style.DialogEffect);
        m_AnimDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        //プログレス更新ハンドラ
        progressHandler = new Handler() {
            // Polls itself every 100 ms on the main thread, so the dialog is updated without
            // touching views from the loader's worker thread.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cancellation is checked first, so a load cancelled by onPause or onStop only
                // closes the dialog and never replays the clip.
                if (fileLoader.isCancelled()) {
                	progressDialog.dismiss();
                    return;
                }
                // On success doVideo runs again for the saved position; the file now exists, so it
                // plays instead of asking again.
                if (fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
                    progressDialog.dismiss();
                    doVideo(nSelectPosition);
                    return;
                }
                // Max is refreshed on every tick, since the total size may only be known after the
                // loader has started.
                progressDialog.setMax(fileLoader.getTotalSize());
                progressDialog.setProgress(fileLoader.getCurrentSize());
                progressHandler.sendEmptyMessageDelayed(0, 100);
            }
        };
    }
    /**
     * Plays the combine effect, then opens the activity whose title matches the tapped entry; an
     * entry with no matching title only plays the effect.
     */
    private void goWidget(int nPosition) {
        if(mp != null) {
            mp.release();        //SE再生するためmpを止める
            mp = null;
        }
        sp.play(se_parts_combine, 1, 1, 0, 0, 1); //これがSE再生のコード
    	// Compares with == against literals; a title that is not the identical literal falls
    	// through every branch and no activity opens.
    	if (mDatas[nPosition].strTitle == "シンケンオー") {
            Intent intent = new Intent(PelveNiaActivity.this, ShinkenoActivity.class);
            startActivity(intent);
        } else if (mDatas[nPosition].strTitle == "ゴーカイオー") {
            Intent intent = new Intent(PelveNiaActivity.this, GoukaioActivity.class);
            startActivity(intent);
    	} else if (mDatas[nPosition].strTitle == "ゴーバスターオー") {
            Intent intent = new Intent(PelveNiaActivity.this, GobusteroActivity.class);
            startActivity(intent);
    	} else if (mDatas[nPosition].strTitle == "ダイボウケン") {
            Intent intent = new Intent(PelveNiaActivity.this, DaiboukenActivity.class);
            startActivity(intent);
    	} else if (mDatas[nPosition].strTitle == "キョウリュウジン") {
            Intent intent = new Intent(PelveNiaActivity.this, KyoryujinActivity.class);
            startActivity(intent);
    	}
    }
    /**
     * Plays the clip from external storage /PelveNia/ when it exists; otherwise asks before
     * downloading it into that folder.
     */
    private void doVideo(int nPosition) {
    	if(mp != null) {
            mp.release();
            mp = null;
        }
    	File h_File;
    	String h_SDPath;

    	h_File = Environment.getExternalStorageDirectory();
    	h_SDPath = h_File.getPath() + "/PelveNia/";

    	// フォルダがなければ作成
    	h_File = new File(h_SDPath);
    	// mkdir creates only the last folder, which is enough because the storage root already
    	// exists.
    	if(!h_File.exists()){
            h_File.mkdir();
    	}

    	h_File = new File(h_File.getAbsolutePath() + "/" + mDatas[nPosition].strVideoPath);
    	if(h_File.exists()){
            // もしもファイルが存在するなら
            String strFilePath = Environment.getExternalStorageDirectory().toString() + "/PelveNia/" + mDatas[nPosition].strVideoPath;
            VideoView videoView = new VideoView(this);
            videoView.setVideoPath(strFilePath);
            // Draws the video surface above the dialog window so the clip is visible.
            videoView.setZOrderOnTop(true);
            videoView.start();
            
            // Closing the dialog when the clip ends returns the user to the grid.
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                	m_AnimDlg.dismiss();
                }
            });

            m_AnimDlg.setContentView(videoView);
            m_AnimDlg.show();
    	}else{
    		// The listener reads these fields when OK is pressed, after this method has returned.
    		nSelectPosition = nPosition;
    		strDownloadFile = mDatas[nPosition].strVideoPath;
    		strVideoURL = VideoURL + "/" + strDownloadFile;

            // アラート
            AlertDialog.Builder alertDialogBuilder;
            AlertDialog alertDialog;
            alertDialogBuilder = new AlertDialog.Builder(this);

            // アラートダイアログのタイトルを設定します
            alertDialogBuilder.setTitle("確認");
            // アラートダイアログのメッセージを設定します
            alertDialogBuilder.setMessage("ムービーファイルをダウンロードします。よろしいですか？");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The loader must exist before showDialog, because onCreateDialog reads its
					// total size; showDialog builds progressDialog synchronously on first use, so
					// setProgress below is not called on null.
					initFileLoader(strDownloadFile);
	                //ダウンロード開始
	                showDialog(0);
	                progressDialog.setProgress(0);
	                // Starts the polling loop in progressHandler.
	                progressHandler.sendEmptyMessage(0);
				}
            });
            // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックを登録します
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                }
            });
            alertDialog = alertDialogBuilder.create();
            // アラートダイアログ表示
            alertDialog.show();
		}
    }
    /**
     * Plays the entry's raw sound, looping it when bLoop is set.
     */
    private void doSound(int nPosition) {
    	if(mp != null) {
            mp.release();
            mp = null;
        }
    	// Example: tapping looping entry A starts it and sets the flag; tapping any looping entry
    	// again stops the loop, clears the flag and returns silent; tapping a non-looping entry
    	// instead clears the flag and plays it.
    	if (bLooping) {
    		bLooping = false;
    		if (mDatas[nPosition].bLoop) {
    			return;
    		}
    	}
        mp = MediaPlayer.create(this, mDatas[nPosition].nSoundId);
        mp.setLooping(mDatas[nPosition].bLoop);
        mp.start();
        if (mDatas[nPosition].bLoop) {
        	bLooping = true;
        }

    }
    /**
     * Stops any sound, then asks whether to make the entry the ringtone; only "yes" calls
     * setRingTone.
     */
    private void setSound(int nPosition) {
    	if(mp != null) {
            mp.release();
            mp = null;
        }
    	nRingTonePosition = nPosition;
        // アラート
        AlertDialog.Builder alertDialogBuilder;
        AlertDialog alertDialog;
        alertDialogBuilder = new AlertDialog.Builder(this);

        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle("確認");
        // アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage("着信音に設定しますか？");
        alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setRingTone(nRingTonePosition);
			}
        });
        // アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックを登録します
        alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        // アラートダイアログ表示
        alertDialog.show();
    }
    /**
     * Copies a raw resource to the ringtone folder, skipping the copy when the file already
     * exists; returns false on a read or write error and true otherwise.
     */
    private boolean copyRaw2Sd(int rscId, String strFileName) {
        String filepath = path + strFileName;

        File file = new File(filepath);
        boolean exists = file.exists();
        if (!exists) {
        	//リソースからInputStreamへ
        	InputStream fIn = getBaseContext().getResources().openRawResource(rscId);
        	byte[] buffer;
        	try {
        		// The buffer is sized from available(), so the whole resource is expected to be
        		// readable in a single read.
        		buffer = new byte[fIn.available()];
        		fIn.read(buffer);
        		fIn.close();
            } catch (IOException e) {
            	return false;
            }
        	//SDにディレクトリがなければ作成
            exists = new File(path).exists();
            // mkdirs creates every missing folder along the ringtone path.
            if (!exists) {
            	//フォルダを作成
            	new File(path).mkdirs();
            }
            //保存
            try (FileOutputStream save = new FileOutputStream(path+strFileName)) {
            	// try-with-resources closes the stream even when the write fails.
            	save.write(buffer);
            	save.flush();
            } catch (FileNotFoundException e) {
            	return false;
            } catch (IOException e) {
            	return false;
            }
        }
        // Also reached when the file was already present, so an earlier copy is reused without a
        // size check.
        return true;
    }

    /**
     * Copies the sound out, inserts it into MediaStore flagged as a ringtone, and sets the
     * returned URI as the default ringtone.
     */
    private void setRingTone(int nPosition) {
        ContentValues values = new ContentValues();
        File myFile = null;
        if (copyRaw2Sd(mDatas[nPosition].nSoundId, mDatas[nPosition].strFileName)) {
        	myFile = new File(path, mDatas[nPosition].strFileName);
        	values.put(MediaStore.MediaColumns.TITLE, mDatas[nPosition].strTitle);
        	values.put(MediaStore.MediaColumns.SIZE, myFile.length());
        }
        // myFile stays null only when the copy failed, which shows an error toast instead.
        if (myFile == null) {
        	//着信音設定失敗
        	Toast.makeText(this, "Set Error", Toast.LENGTH_LONG).show();
        } else {
        	values.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, "Kamen Rider");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);

            // Picks the audio content URI that matches the storage the file path lies on.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(myFile
                    .getAbsolutePath());
            //メディアに登録
            Uri newUri = this.getContentResolver().insert(uri, values);
            //着信音設定
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this, "Ringtone Set OK!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the player and stops any download when the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mp != null) {
            mp.release();
            mp = null;
        }
        cancelLoad();
    }
    /**
     * Cancelling here as well stops a download as soon as the user leaves the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelLoad();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SoundPool is created in onCreate and freed only here, so it lives as long as the
        // activity.
        sp.release();
    }

    /**
     * ロード中のキャンセル.
     */
    private void cancelLoad() {
        // cancel(true) may interrupt the loader's thread; the handler then sees isCancelled and
        // closes the dialog.
        if (fileLoader != null) {
            fileLoader.cancel(true);
        }
        
    }

    /**
     * 初期化.
     */
    private void initFileLoader(String strFileName) {
	    // Uses the same /PelveNia folder that doVideo checks, so the finished download is found on
	    // replay.
	    File sdCard = Environment.getExternalStorageDirectory();
	    File directory = new File(sdCard.getAbsolutePath() + "/PelveNia");
	    if(!directory.exists()){
	        directory.mkdir();
	    }
	    File outputFile = new File(directory, strFileName);
	    
        // Downloads from strVideoURL, which doVideo sets before the confirmation dialog.
        fileLoader = new AsyncFileLoader(strVideoURL, outputFile);
        fileLoader.execute();

    }
    /**
     * Builds the horizontal download dialog for ID 0; Activity caches it, so later calls reuse the
     * same instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            progressDialog = new ProgressDialog(this);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setTitle("Downloading files..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Reads fileLoader, so initFileLoader must have run before showDialog(0).
            progressDialog.setMax(fileLoader.getTotalSize());
            break;
        default:
            break;
        }
        // Any other ID returns whatever progressDialog already holds, which is null until ID 0 has
        // been built.
        return progressDialog;
    }
}
