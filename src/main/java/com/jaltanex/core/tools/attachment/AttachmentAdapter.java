/*
 * Shows Attachment rows, each with a type icon, a clickable name and a delete button, over a list
 * that the caller passes in and the adapter edits directly. getView picks the icon and click
 * action by exact extension: png and jpg open as images, 3gpp as audio, txt and pdf in a document
 * viewer, and anything else gets no click action. The delete button drops the row from the shared
 * list and deletes files stored directly in baseDir from disk. feedback.log and feedback.png in or
 * next to baseDir stay protected.
 */
package com.jaltanex.core.tools.attachment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltanex.core.R;

import java.io.File;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter{
	
	List<Attachment> attachments;
	Activity activity;
	String baseDir;

	public AttachmentAdapter(Activity activity, List<Attachment> attachments, String baseDir){
		this.attachments = attachments;
		this.activity = activity;
		this.baseDir = baseDir;
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder viewHolder;
		// Rows are recycled through the ViewHolder kept in the view tag, so every branch below
		// must reset the listener and visibility it touches.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.attach_file_item, null,false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Matching is exact and case-sensitive, so "PNG" or "jpeg" fall through to the generic
		// branch.
		if ("png".equals(attachments.get(position).getExtension()) ||
				"jpg".equals(attachments.get(position).getExtension())){
			viewHolder.thumbnail.setBackgroundResource(R.drawable.log_pic);
			viewHolder.nameView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Any exception from launching the in-app photo editor falls back to the
					// gallery viewer, not only a missing activity. Request code 10085 comes back
					// to the hosting activity, and a failure in the fallback is only printed.
					try{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(
								attachments.get(position).getPath())), "image/*");
						intent.setClassName("com.jaltanex",
								"com.jaltanex.activity.datamanage.PhotoEditActivity");
						activity.startActivityForResult(intent, 10085);
					} catch (Exception exp){
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(
								attachments.get(position).getPath())), "image/*");
						intent.setClassName("com.android.gallery3d",
								"com.android.gallery3d.app.Gallery");
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			});

		} else if ("3gpp".equals(attachments.get(position).getExtension())){
			viewHolder.thumbnail.setBackgroundResource(R.drawable.log_voice);
			viewHolder.nameView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(
							attachments.get(position).getPath())), "audio/*");
					intent.setClassName("com.android.music",
							"com.android.music.AudioPreview");
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});

		} else {
			viewHolder.thumbnail.setBackgroundResource(R.drawable.log_text);
			if ("txt".equals(attachments.get(position).getExtension()) ||
					"pdf".equals(attachments.get(position).getExtension())) {
				viewHolder.nameView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						File file = new File(attachments.get(position).getPath());
						// Both txt and pdf are sent with MIME type "text/plain" to one fixed
						// viewer activity.
						intent.setDataAndType(Uri.fromFile(file), "text/plain");
						intent.setClassName("cn.wps.moffice_eng",
								"cn.wps.moffice.documentmanager.PreStartActivity2");
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// Cleared explicitly because a recycled row may still carry a listener from an
				// earlier position.
				viewHolder.nameView.setOnClickListener(null);
			}
		}

		// the feedback log and picture next to the base directory cannot be removed
		File file = new File(attachments.get(position).getPath());
		// The path must have a parent directory, or getParentFile returns null here. With baseDir
		// /a/fb, both /a/fb/feedback.log and /a/feedback.png hide the delete button, while
		// /a/fb/x.jpg and /a/x.jpg show it.
		String parentPath = file.getParentFile().getAbsolutePath();
		if (parentPath.equals(baseDir) || parentPath.equals(new File(baseDir).getParent())){
			if (file.getName().equals("feedback.log") || file.getName().equals("feedback.png")){
				viewHolder.deleteView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.deleteView.setVisibility(View.VISIBLE);
		}

		viewHolder.nameView.setText(attachments.get(position).getName());

		//set onclick listener
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the position captured when the row was bound. The entry leaves the list and
				// the view refreshes before any disk deletion.
				attachments.remove(position);
				AttachmentAdapter.this.notifyDataSetChanged();
				// only files stored directly in the base directory are deleted from disk
				if (parentPath.equals(baseDir)
					&& !file.getName().equals("feedback.png")
					&& !file.getName().equals("feedback.log")){

					// In the example above, /a/fb/x.jpg is deleted from disk but /a/x.jpg only
					// leaves the list. A failed delete is logged, and the row stays removed.
					if (!file.delete()) {
						Log.e(AttachmentAdapter.class.getName(),
								"delete failed : "+ file.getAbsolutePath());
					}
				}
			}
		});
		return view;
	}
	
	private class ViewHolder {
		private ImageView thumbnail;
		private TextView nameView;
		private ImageView deleteView;

		public ViewHolder(View itemView) {
			thumbnail = (ImageView) itemView.findViewById(R.id.attached_imageview);
			nameView = (TextView) itemView.findViewById(R.id.attached_file_tv);
			deleteView = (ImageView) itemView.findViewById(R.id.attached_delete);
		}
		
	}
}
