/*
 * Binds a list of SFileInfo records into rows that show a name plus download, stop and delete
 * buttons, and passes button taps back to the owning DownLoadFileListActivity. getView reuses row
 * views through a ViewHolder and attaches fresh touch listeners that remember the row index. It
 * also picks which buttons are visible from the current mode string. Each listener looks the
 * record up again in the shared fileList on release and calls showStartDown, showstopClick or
 * showDel on the activity. setMode only affects later binds, so callers need a redraw after
 * changing it.
 */
package kankan.wheel.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs.SFileInfo;
import com.sylato.DownLoadFileListActivity;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class DownloadFileAdapter extends BaseAdapter {
	  private LayoutInflater inflater = null;
	  private List<SFileInfo> fileList = null;
	  private DownLoadFileListActivity activity = null;
	  /**
	   * getView reads this value: "Download" shows only the download button and "LocalFile" shows
	   * only the delete button. Any other value leaves the visibility from the row's previous
	   * bind.
	   */
	  private String mode = "Download";
	  public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * The list is kept by reference, so changes the caller makes appear here once the adapter is
	 * notified.
	 */
	public DownloadFileAdapter(Context context, DownLoadFileListActivity Activity, List<SFileInfo> fileList) {
		inflater = LayoutInflater.from(context);
		this.fileList = fileList;
		this.activity = Activity;
	  }

	@Override
	public int getCount() {
		return fileList.size();
	}

	/**
	 * Returns the index, not the SFileInfo; the listeners read fileList directly instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holds the lock on the adapter instance for the whole bind.
		synchronized (DownloadFileAdapter.this) {
			ViewHolder holder = null;
			if (convertView == null) {	
				holder = new ViewHolder();  
				convertView = inflater.inflate(R.layout.downfile_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delet);
				holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
				holder.stopButton = (Button) convertView.findViewById(R.id.btn_stop);
				convertView.setTag(holder);
			} else {			
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			final SFileInfo sFile = fileList.get(position);
			// Each bind creates new listeners that replace the ones from the row's previous
			// position, so a recycled row never reports an old index.
			final DeleteClickListener deletelistener = new  DeleteClickListener(position);
			holder.deleteButton.setOnTouchListener(deletelistener);
			final StartDownClickListener listener = new  StartDownClickListener(position);
			holder.downloadButton.setOnTouchListener(listener);
			final StopClickListener stopClickListener = new  StopClickListener(position);
			holder.stopButton.setOnTouchListener(stopClickListener);
						
			
			if(mode == "Download"){
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.stopButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
			}
			else if(mode == "LocalFile"){
				holder.downloadButton.setVisibility(View.GONE);
				holder.stopButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
				
			try {
				// The filename bytes are decoded as UTF-8; if decoding throws, the text view keeps
				// whatever text the recycled row showed before.
				holder.nameText.setText(new String(sFile.getFilename(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	public final class ViewHolder {  
		TextView nameText;  
		Button deleteButton;
		Button downloadButton;
		Button stopButton;
	}
	
	/**
	 * Reacts only to ACTION_UP, so the callback fires once, on release. Returning false leaves the
	 * event unconsumed, so the button's own handling still runs.
	 */
	private class DeleteClickListener implements View.OnTouchListener {

		private int position = 0;
		public DeleteClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			 
    			break;
    		case MotionEvent.ACTION_UP:
    			// The record is read at tap time, so the list must still hold this index when the
    			// finger lifts.
    			SFileInfo sFile = fileList.get(position);
    			 activity.showDel(sFile);
    			break;
    		}
			return false;
		}
	}
	
	private class StartDownClickListener implements View.OnTouchListener {

		private int position = 0;
		public StartDownClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			 
    			break;
    		case MotionEvent.ACTION_UP:
    			SFileInfo sFile = fileList.get(position);
    			 activity.showStartDown(sFile);
    			break;
    		}
			return false;
		}
	}
	
	private class StopClickListener implements View.OnTouchListener {

		private int position = 0;
		public StopClickListener(int position) {
			this.position = position;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			 
    			break;
    		case MotionEvent.ACTION_UP:
    			SFileInfo sFile = fileList.get(position);
    			 activity.showstopClick(sFile);
    			break;
    		}
			return false;
		}
	}
  
}
