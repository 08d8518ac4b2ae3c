package com.elvino.transfer.feature.player.ui.controller.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.text.StringFormatter;
import app.media.player.apollo.ToastUtils;
import app.player.control.model.MediaInfo2;
import app.player.control.view.MoreController;
import app.player.control.view.VideoTrackListener;

import skin.support.content.res.SkinCompatResources;

import com.player.ui.R;

import java.util.List;

/**
 * Lists playback speeds. Each entry's rate holds the speed as numeric text and is shown with an "x"
 * suffix, for example "1.5x". Selection is kept in the entries' isSelected flags.
 */
public class VideoRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CONTENT = 0;

    public MoreController moreController;
    /**
     * Static, so it holds the list last given to any adapter instance. Each adapter binds and
     * handles clicks from its own list.
     */
    public static List<MediaInfo2> mList;
    private List<MediaInfo2> mData;
    public VideoTrackListener mOnVideoTrack;

    public VideoRateAdapter(List<MediaInfo2> data) {
        mList = data;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public void notifyData(List<MediaInfo2> data){
        mList = data;
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnVideoFileListener(VideoTrackListener onVideoTrack) {
        this.mOnVideoTrack = onVideoTrack;
    }

    public VideoTrackListener getOnVideoFileListener() {
        return mOnVideoTrack;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rootView;
        RecyclerView.ViewHolder holder;
            rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_video_rate, viewGroup, false);
            holder = new RateViewHolder(rootView);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
            return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
         if (itemViewType == TYPE_CONTENT) {
            // An out-of-range position returns without binding, so the holder keeps whatever it
            // showed before.
            if (mData == null || mData.size() <= position
                    || mData.isEmpty() || position < 0) {
                return;
            }
                RateViewHolder holder = (RateViewHolder) viewHolder;
                MediaInfo2 rate = mData.get(position);
    
                Context context = holder.rateText.getContext();
                holder.rateText.setText(rate.rate + "x");
                if (rate.isSelected) {
                    holder.rateText.setTextColor(SkinCompatResources.getColor(context, R.color.player_ui_colorPrimary));
                } else {
                    holder.rateText.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
    }

    public class RateViewHolder extends RecyclerView.ViewHolder {
        public TextView rateText;

        public RateViewHolder(View itemView) {
            super(itemView);
            rateText = (TextView) itemView.findViewById(R.id.txt_video_rate);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is negative while a layout is pending, and the check below then
                    // ignores the click.
                    int position = RateViewHolder.this.getAdapterPosition();
                    if (mData == null || mData.size() <= position
                            || mData.isEmpty() || position < 0) {
                        return;
                    }

                    if (v == null) {
                        return;
                    }
                    Context context = v.getContext();
                    if (context == null) {
                        return;
                    }

                    MediaInfo2 selectedRate = mData.get(position);
                    int size = mData.size();
                    MediaInfo2 rate;
                    // Entries are matched by rate text, so duplicate speeds are all selected
                    // together. Clicking the speed that is already selected returns at once, with
                    // no toast, listener call or refresh. Entries before it in the list have
                    // already been cleared by then.
                    for (int i = 0; i < size; i++) {
                        rate = mData.get(i);
                        if (rate.rate.equals(selectedRate.rate)) {
                            if (rate.isSelected) {
                                return;
                            }
                            rate.isSelected = true;
                            selectedRate.isSelected = true;
                            // A rate that is not numeric throws here. A rate of "1.5" shows 150 in
                            // the toast.
                            float speed = Float.parseFloat(rate.rate);

                            ToastUtils
                                    .showToast(
                                            StringFormatter.newBuilder(context.getString(R.string.slide_to_adjust_tips)).append(" ")
                                                    .append(speed * 100)
                                                    .append("%")
                                                    .toString());

                            // Called once for each entry whose rate matches the clicked one.
                            if (mOnVideoTrack != null) {
                                mOnVideoTrack.onTrackSelected(selectedRate);
                            }
                        } else {
                            rate.isSelected = false;
                        }
                    }
                    // Redraws every row so the previously selected speed loses its highlight.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public MoreController getMoreController() {
        return moreController;
    }

    public void setMoreController(MoreController moreController) {
        this.moreController = moreController;
    }

}
