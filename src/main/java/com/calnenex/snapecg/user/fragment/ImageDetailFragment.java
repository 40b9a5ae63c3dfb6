/*
 * Shows one image full-screen with PhotoView zoom, and tapping the photo finishes the hosting
 * activity. newInstance stores the image path in the arguments under url, onCreate reads it back,
 * and onCreateView loads it with Glide at the size read from the file's header.
 */
package com.calnenex.snapecg.user.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.calnenex.snapecg.user.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseFragment {

    private PhotoView photoView;
    private String imageUrl;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, e.g. when the fragment is made without newInstance, imageUrl stays
        // null.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        photoView = (PhotoView) v.findViewById(R.id.image);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        try{
            //通过Options不加载图片本身，而获取图片的边界信息
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // imageUrl is read as a local file path here, while Glide receives the same string.
            BitmapFactory.decodeFile(imageUrl, options);
            int width =  options.outWidth;
            int height = options.outHeight;
            // Glide loads at the file's own pixel size with a 200 ms fade-in; errors thrown during
            // this setup are caught and printed, and the view is still returned.
            Glide.with(activity).load(imageUrl).override(width, height).crossFade(200).into(photoView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return v;
    }

}
