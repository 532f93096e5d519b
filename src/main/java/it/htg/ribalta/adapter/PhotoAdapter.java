/*
 * Feeds a ListView-style widget with photo rows. Each row shows a thumbnail scaled from a stored
 * URI string and the name at the same position in a parallel names list. getView reuses a row's
 * ViewHolder through the view tag and stores it, and the row's URI, in the shared fields holder
 * and mUri. It then calls updatePhotoView, which reads both fields, so those steps must run in
 * that order for the same row. A null URI list makes the adapter report no rows and return null
 * items.
 */
package it.htg.ribalta.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.htg.ribalta.R;
import it.htg.ribalta.utils.PictureUtils;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private Context context;

    private static final String TAG = PhotoAdapter.class.getSimpleName();

    /**
     * The target width and height handed to PictureUtils.getScaledBitmap for every thumbnail.
     */
    private static final int sPHOTO_WIDTH = 70;
    private static final int sPHOTO_HEIGHT = 70;

    private LayoutInflater inflater = null;

    private ArrayList<String> photoUriList;
    private ArrayList<String> photoNamesList;
    private Resources res;

    /**
     * Shared between getView and updatePhotoView. They hold the holder and the URI of the row
     * currently being drawn.
     */
    ViewHolder holder;
    String mUri;

    public PhotoAdapter(Context context, ArrayList<String> photoUriList, ArrayList<String> photoNamesList) {
        this.context = context;
        this.photoUriList = photoUriList;
        this.photoNamesList = photoNamesList;
        this.res = context.getResources();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return photoUriList != null ? photoUriList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return photoUriList != null ? photoUriList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay attached to a photo when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // for each inflated row.
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the XML root are not applied
            // to the row.
            vi = inflater.inflate(R.layout.photo_list_item, null);

            holder = new ViewHolder();
            holder.photoIcon = vi.findViewById(R.id.photoIcon);
            holder.photoName = vi.findViewById(R.id.photoName);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }


        mUri = photoUriList.get(position);

        updatePhotoView(position);

        return vi;
    }


    private void updatePhotoView(int position) {
        // A null URI clears the image and the name. A non-null URI needs a matching entry in
        // photoNamesList at the same position.
        if (mUri == null) {
            holder.photoIcon.setImageDrawable(null);
            holder.photoName.setText("");
            holder.photoName.setContentDescription(
                    res.getString(R.string.collo_photo_no_image_description));
        } else {
            Bitmap bitmap = PictureUtils.getScaledBitmap(mUri, sPHOTO_WIDTH, sPHOTO_HEIGHT);
            holder.photoIcon.setImageBitmap(bitmap);
            holder.photoName.setText(photoNamesList.get(position));
        }
    }


    static class ViewHolder {
        private ImageView photoIcon;
        private TextView photoName;
    }

    /**
     * Replaces only the URI list. photoNamesList stays as it was, so the two lists must still line
     * up by position.
     */
    public void setPhotoUriList(ArrayList<String> photoUriList) {
        this.photoUriList = photoUriList;
    }



}
