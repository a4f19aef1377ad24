/*
 * Supplies list rows from an array of BindData, each row showing the image resource held in its
 * entry.
 */
package jp.com.pelvenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class MyAdapter extends ArrayAdapter<BindData> {

	private BindData[] myData; // 表示に使用するデータ配列
	private LayoutInflater inflater; // レイアウト設定
	private int layoutId;

	public MyAdapter(Context con, int resourceId, BindData[] arrayData) {
		// The base class gets 0 as its resource id. Rows are built only in getView from layoutId,
		// and the count and items come from myData.
		super(con, 0, arrayData);
		myData = arrayData; // データをセット

		// XMLからViewを取得するためのLayoutInflaterを準備します
		inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 表示の設定
		layoutId = resourceId;
	}

	@Override
	public int getCount() {
		return myData.length;
	}

	@Override
	public BindData getItem(int position) {
		return myData[position];
	}

	@Override
	// position番目のデータを使用してView（表示領域）を作成して返すメソッドです
	public View getView(int position, View convertView, ViewGroup parent) {
		// 表示に使うViewを取得
		if (null == convertView) {
			// Viewを取得
			convertView = inflater.inflate(layoutId, parent, false);
			// ViewHolderオブジェクトに部品設定
			PelveNiaActivity.ViewHolder holder = new PelveNiaActivity.ViewHolder();
			// A newly inflated row gets a holder for its image view, stored as the tag, so a
			// recycled row skips findViewById and reads the holder back below.
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			// タグとセット
			convertView.setTag(holder);
		}

		// データ設定
		BindData data = myData[position];
		PelveNiaActivity.ViewHolder holder = (PelveNiaActivity.ViewHolder) convertView.getTag();
		// The image is set on every call, recycled or not, so a reused row never keeps the
		// previous position's image.
		holder.imageView.setImageResource(data.nRscId); // 画像ID
		return convertView;
	}

	// データ差し替え
	public void setData(BindData[] arrayData) {
		// getCount and getItem read the local array, so the next redraw shows the new one.
		this.myData = arrayData;
	}
}
