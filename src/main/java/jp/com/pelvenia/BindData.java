/*
 * Holds one entry's title, file name, resource and sound ids, loop and widget flags, and video
 * path, all set by the package-private constructor.
 */
package jp.com.pelvenia;

public class BindData {
	String strTitle;
	String strFileName;
	int nRscId;
	int nSoundId;
	boolean bLoop;
	boolean bWidget;
	String strVideoPath;

	BindData(String title, String filename, int rscID, int soundID, boolean loop, boolean widget, String video) {
		this.strTitle = title;
		this.strFileName = filename;
		this.nRscId = rscID;
		this.nSoundId = soundID;
		this.bLoop = loop;
		this.bWidget = widget;
		this.strVideoPath = video;
	}
}
