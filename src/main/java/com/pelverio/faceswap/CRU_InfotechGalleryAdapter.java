/*
 * Feeds a grid of saved-image thumbnails from a list of file paths. Each cell's image is a square
 * one third of the screen width minus 10 pixels, with views recycled through ViewHolder. Every
 * bind decodes the file again and sets a tap listener that opens CRU_InfotechMyImage with that
 * path and finishes the static CRU_InfotechMyCreationActivity.activity.
 */
package com.pelverio.faceswap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class CRU_InfotechGalleryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    File[] listFile;
    ArrayList<String> paths = new ArrayList<String>();
    String applicationname;
    int width, height, newwidth, newheight;

    final int THUMBSIZE = 128;

    public CRU_InfotechGalleryAdapter(Context context, ArrayList<String> paths) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The caller's list replaces the empty default, so getCount and getItem read the caller's
        // data.
        this.paths = paths;
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        int screen_width = displayMetrics.widthPixels;
        // Example: a 1080-pixel-wide screen gives 360, and the image is 350x350.
        width = screen_width / 3;
        height = width;
        newwidth = width - 10;
        newheight = height - 10;
    }

    @Override
    public int getCount() {
        return paths.size();

    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View tmpView = convertView;
        ViewHolder holder; // to reference the child views for later actions

        if (tmpView == null) {
            holder = new ViewHolder();
            tmpView = inflater.inflate(R.layout.cru_infotech_gallery_grid_view, null);
            holder.imageview = (ImageView) tmpView.findViewById(R.id.grid_item);
            holder.frm = (FrameLayout) tmpView.findViewById(R.id.flThumbContainer);

            holder.imageview
                    .setLayoutParams(new FrameLayout.LayoutParams(newwidth,
                            newheight));
            holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            tmpView.setTag(holder);
        } else {
            holder = (ViewHolder) tmpView.getTag();

        }
        // The full file is decoded on every bind, then ThumbnailUtils centre-crops it to 128x128;
        // FIT_XY stretches that to the cell size.
        Bitmap myBitmap = BitmapFactory.decodeFile(paths.get(position));
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(myBitmap, THUMBSIZE, THUMBSIZE);
        holder.imageview.setImageBitmap(ThumbImage);
        // The listener is replaced on each bind so a recycled cell opens the path of its current
        // position.
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, CRU_InfotechMyImage.class);
                i.putExtra("imageID", paths.get(position));
                context.startActivity(i);
                CRU_InfotechMyCreationActivity.activity.finish();
            }
        });

        return tmpView;
    }

    class ViewHolder {

        ImageView imageview;
        FrameLayout frm;
    }
}
