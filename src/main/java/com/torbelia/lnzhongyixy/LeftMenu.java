/*
 * Builds the side menu fragment. When its view is created, it fills in a version label, a share
 * caption and a head image from shared preferences, and sets a blurred background from an image in
 * the app directory. It then wires up clicks for picking a skin image, logging out, clearing the
 * web cache and sharing. Some views are held in static fields so other classes can update them
 * through the static setters, which work only after onCreateView has assigned those fields.
 * Logging out goes through a confirmation dialog; confirming blanks the stored account keys and
 * closes the menu through MainActivity.
 */
package com.torbelia.lnzhongyixy;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelia.lnzhongyixy.Dialog.AlertUserDialog;
import com.torbelia.lnzhongyixy.Tools.SharePreferenceUtil;
import com.torbelia.lnzhongyixy.Tools.ToolsTT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LeftMenu extends Fragment {

    /**
     * Static so the static setters can reach the current view; it stays null until onCreateView
     * runs.
     */
    private static LinearLayout ln_background = null;
    /**
     * File name of the menu background, looked up under Splash.getAppDir(); if the file is absent,
     * the layout keeps its own background.
     */
    private static final String backim = "menuback.jpg";
    /**
     * Request code for the image picker; since startActivityForResult is called on the activity,
     * the hosting activity receives the result, not this fragment.
     */
    private static final int FILECHOOSER_SKIN = 0;
    private LinearLayout ln_skin = null;
    private LinearLayout ln_logout = null;
    private LinearLayout ln_clear = null;
    private static ImageView headicn = null;
    private static TextView txt_code = null;
    private static TextView txt_share = null;
    private AlertUserDialog m_alert = null;
    private TextView textMsg = null;
    private Button btn_dPositive = null;
    private Button btn_dNegative = null;

    private static LeftMenu mfragment = null;
    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static LeftMenu newInstance() {
        if(mfragment == null) {
            mfragment = new LeftMenu();
        }
        return mfragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_menu, container, false);

        headicn = (ImageView)view.findViewById(R.id.headicn);
        txt_share = (TextView)view.findViewById(R.id.txt_share);

        txt_code = (TextView)view.findViewById(R.id.txt_code);
        // Version name from the package info; getAppVersion returns an empty string if the package
        // lookup fails.
        String versioncode = getAppVersion();
        txt_code.setText("版本号 " + versioncode);

        txt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Key "codeim" holds the saved image's file name under the saveicn folder; the
                    // share starts only if the name is non-empty and the file exists, otherwise
                    // the tap does nothing.
                    String codetim = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "codeim");
                    if (!TextUtils.isEmpty(codetim)) {
                        String impath = Splash.getAppDir() + "/saveicn/" + codetim;
                        File file = new File(impath);
                        if (file.exists()) {
                            shareMsg(impath);
                        }
                    }
            }
        });

        // When either stored value is null or empty, the matching view keeps whatever the layout
        // gave it.
        String codetext = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "codetext");
        String codetim = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "codeim");
        if(codetext != null && !codetext.equals("")) {
            txt_share.setText(codetext);
        }

        if(codetim != null && !codetim.equals("")) {
            String impath = Splash.getAppDir() + "/saveicn/" + codetim;
            File file = new File(impath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(impath);
                headicn.setImageBitmap(bitmap);
            }
        }

        ln_background = (LinearLayout)view.findViewById(R.id.ln_background);
        // The path is built as app directory, separator, then "menuback.jpg".
        String menubackpath = Splash.getAppDir() + File.separator + backim;
        File tmpfile = new File(menubackpath);
        if(tmpfile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(menubackpath);
            // The decoded bitmap is blurred with ToolsTT before it is wrapped as a drawable and
            // set as the background.
            Bitmap rebitmap = ToolsTT.blurBitmap(getActivity().getApplicationContext(), bitmap);
            Drawable back = new BitmapDrawable(rebitmap);
            ln_background.setBackground(back);
        }

        ln_skin = (LinearLayout)view.findViewById(R.id.ln_skin);
        ln_skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Launched from the hosting activity, so the picked image is handled there.
                getActivity().startActivityForResult(pickIntent, FILECHOOSER_SKIN);
            }
        });

        ln_logout = (LinearLayout)view.findViewById(R.id.ln_logout);
        ln_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curqpticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_qpticketid");
                String curjfticketid = SharePreferenceUtil.loadStringSharedPreference(getActivity(), "user_jfticketid");
                // The confirmation opens only if at least one of the two stored id keys is
                // non-empty; with both empty, the tap has no effect.
                if((curqpticketid != null && !curqpticketid.equals(""))
                   || (curjfticketid != null && !curjfticketid.equals(""))) {
                    m_alert.show();
                }
            }
        });

        ln_clear = (LinearLayout)view.findViewById(R.id.ln_clear);
        ln_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().ClearWebCache();
            }
        });

        // Created after the listeners are attached but before the view is returned, so m_alert is
        // assigned before any click can reach the logout handler.
        m_alert = AlertUserDialog.createDialog(getActivity());
        m_alert.setAlertTitle("提示");
        m_alert.setsinglebtn(false);
        textMsg = (TextView)m_alert.findViewById(R.id.text_alertmsg);
        textMsg.setText("是否注销当前账号？");
        btn_dPositive = (Button)m_alert.findViewById(R.id.btn_dPositive);
        btn_dPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_alert.dismiss();
                // Keys are overwritten with empty strings rather than removed, which the logout
                // handler's empty checks treat as logged out.
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_qpticketid", "");
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_qpid", "");
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_qppwd", "");
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_jfticketid", "");
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_jfid", "");
                SharePreferenceUtil.saveSharedPreferences(getActivity(), "user_jfpwd", "");
                // Closes the menu after clearing, through MainActivity's static call.
                MainActivity.CloseMenu();
            }
        });
        btn_dNegative = (Button)m_alert.findViewById(R.id.btn_dNegative);
        btn_dNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_alert.dismiss();
            }
        });
        // Not cancelable, so only the two buttons can close the dialog.
        m_alert.setCancelable(false);

        return view;
    }

    /**
     * Copies the asset named assname into file in 2048-byte chunks until read returns -1, then
     * shares the path given as fileName; on an IOException the trace is printed and no share
     * happens.
     */
    private void getImageFromAssetsFile(String fileName, String assname, File file) {
        AssetManager am = getResources().getAssets();
        InputStream ins;
        try {
            ins = am.open(assname);
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = ins.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
            shareMsg(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void shareMsg(String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File f = new File(imgPath);
        // The image stream and image type are attached only when the path names an existing
        // regular file; otherwise the chooser is still shown, with empty subject and text and no
        // type.
        if (f != null && f.exists() && f.isFile()) {
            intent.setType("image/*");
            Uri u = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, u);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Wraps the send intent in a system chooser titled with the given string, so the user
        // picks the target app.
        startActivity(Intent.createChooser(intent, "掌上校园"));
    }

    private String getAppVersion() {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;
        String appcode = "";
        try {
            packageInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            appcode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appcode;
    }

    /**
     * All three static setters touch fields that are set in onCreateView, so they can be called
     * only after the view has been created.
     */
    public static void SetBackDrawable(Drawable drawable) {
        ln_background.setBackground(drawable);
    }

    public static void SetShareTxt(String txt) {
        txt_share.setText(txt);
    }

    public static void SetShareIcn(Bitmap bitmap) {
        headicn.setImageBitmap(bitmap);
    }
}
