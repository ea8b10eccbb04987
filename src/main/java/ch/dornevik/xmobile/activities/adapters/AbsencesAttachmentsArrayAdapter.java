/*
 * Lists absence attachments, each with its name, its size in kilobytes and an icon. getView fills
 * one inflated row per attachment. getIcon guesses a MIME type from the file extension and asks
 * the PackageManager which activities can view that type. The icon of the first match is used;
 * when there is none, a built-in attachment drawable is shown.
 */
package ch.dornevik.xmobile.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.AbsenceAttachmentModel;

import java.util.List;

public class AbsencesAttachmentsArrayAdapter extends ArrayAdapter<AbsenceAttachmentModel> {

	Context context;

	List<AbsenceAttachmentModel> attachments;

	public AbsencesAttachmentsArrayAdapter(Context context, List<AbsenceAttachmentModel> attachments) {
		super(context, R.layout.absences_attachments, attachments);
		this.context = context;
		this.attachments = attachments;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.absences_attachments_row, parent, false);

		ImageView icon = (ImageView) rowView.findViewById(R.id.absences_attachments_row_icon);
		TextView label = (TextView) rowView.findViewById(R.id.absences_attachments_row_label);
		TextView size = (TextView) rowView.findViewById(R.id.absences_attachments_row_size);

		AbsenceAttachmentModel attachment = attachments.get(position);

		label.setText(attachment.getName());
		// Integer division truncates toward zero: 1500 bytes shows "1 KB" and 900 bytes shows "0
		// KB".
		size.setText(attachment.getSize() / 1024L + " KB");

		Drawable iconDrawable = getIcon(attachment);
		// getIcon returns null when no activity handles the type, which selects the bundled
		// fallback image.
		if (iconDrawable != null) {
			icon.setImageDrawable(iconDrawable);
		} else {
			icon.setImageResource(R.drawable.attachment);
		}

		return rowView;
	}

	// icon of the first activity able to view the attachment's mime type
	private Drawable getIcon(AbsenceAttachmentModel attachment) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// Takes the lower-cased text after the last dot, so "Report.PDF" gives "pdf". A name
		// without a dot gives lastIndexOf -1, so the whole lower-cased name is used, e.g.
		// "readme".
		String ext = attachment.getName().toLowerCase().substring(attachment.getName().toLowerCase().lastIndexOf(".") + 1);
		// MimeTypeMap returns null for an extension it does not know, and the intent then carries
		// no type.
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
		// The intent has no data URI, so the activity query matches on the MIME type alone.
		intent.setDataAndType(null, mimeType);

		PackageManager pm = context.getPackageManager();
		// Flag 0 adds no filtering, so every activity that can handle the view intent is returned;
		// an empty result skips the loop and reaches the null return.
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo activity : activities){
			return activity.loadIcon(pm);
		}

		return null;
	}

}
