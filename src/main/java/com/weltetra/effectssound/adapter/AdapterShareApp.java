/*
 * Shows one row per AppShareInfo, each with an icon and a name, and a tap on a row starts that
 * entry's share intent through the adapter's context. The holder reads listAppShareInfo each time
 * it binds, so the list the caller passed in is shared rather than copied. setListAppShareInfo
 * changes what later binds show, but it does not notify the RecyclerView.
 */
package com.weltetra.effectssound.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.weltetra.effectssound.R;
import com.weltetra.effectssound.base.BaseViewHolder;
import com.weltetra.effectssound.model.AppShareInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdapterShareApp extends RecyclerView.Adapter<AdapterShareApp.ViewHolderAppShare> {
    private Context mContext;
    /**
     * The empty list only holds until the constructor runs, which replaces it with the caller's
     * list; passing null there makes getItemCount throw.
     */
    private List<AppShareInfo> listAppShareInfo = new CopyOnWriteArrayList<>();

    public AdapterShareApp(Context mContext, List<AppShareInfo> listAppShareInfo) {
        this.mContext = mContext;
        this.listAppShareInfo = listAppShareInfo;
    }

    @NonNull
    @Override
    public ViewHolderAppShare onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating with no parent means the root layout params from the XML are not applied
        // against the RecyclerView.
        View view = View.inflate(mContext, R.layout.item_app_share, null);
        return new ViewHolderAppShare(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAppShare viewHolderAppShare, int position) {
        viewHolderAppShare.onBind(position);
    }

    @Override
    public int getItemCount() {
        return listAppShareInfo.size();
    }

    public List<AppShareInfo> getListAppShareInfo() {
        return listAppShareInfo;
    }

    public void setListAppShareInfo(List<AppShareInfo> listAppShareInfo) {
        this.listAppShareInfo = listAppShareInfo;
    }

    public class ViewHolderAppShare extends BaseViewHolder {
        @BindView(R.id.imageview_icon_app)
        ImageView imageViewIconApp;
        @BindView(R.id.textview_app_name)
        TextView textViewAppName;


        private AppShareInfo appShareInfo;

        ViewHolderAppShare(View itemView) {
            super(itemView);
        }

        @Override
        protected void clear() {

        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            // Marks the name as selected, which a marquee-ellipsized TextView needs before it
            // scrolls.
            textViewAppName.setSelected(true);
            appShareInfo = listAppShareInfo.get(position);
            imageViewIconApp.setImageDrawable(appShareInfo.getIconApp());
            textViewAppName.setText(appShareInfo.getAppName());
            // The listener reads the holder's appShareInfo field when it fires, so after a rebind
            // it launches the current item; a null intent does nothing.
            itemView.setOnClickListener(v -> {
                if (appShareInfo != null) {
                    Intent intent = appShareInfo.getShare();
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                }

            });
        }
    }


}
