/*
 * Shows a list of VideoViewModel entries as rows, each inflated from the singlevideo layout and
 * filled with the video's title, added date, view count, comment count and a Picasso-loaded
 * thumbnail. The adapter reads the list it was given by reference, so binding and getItemCount
 * reflect whatever list it currently holds. When a listener is supplied, tapping a row's
 * videoParent view hands that row's model and holder to it.
 */
package com.lordelor.mainmatka.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordelor.mainmatka.R;
import com.lordelor.mainmatka.listener.VideoTapListener;
import com.lordelor.mainmatka.models.VideoViewModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context context=null;
    private List<VideoViewModel> videoList=new ArrayList<>();
    private VideoTapListener videoTapListener=null;

    public VideoAdapter(Context context, List<VideoViewModel> videoList, VideoTapListener videoTapListener){
        this.context=context;
        this.videoList=videoList;
        this.videoTapListener=videoTapListener;
    }

    /**
     * Replaces only the held list reference; rows already on screen keep their bound contents
     * until the RecyclerView binds them again.
     */
    public void setDataSet(ArrayList<VideoViewModel> videoList){
        this.videoList=videoList;
    }



    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.singlevideo, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Each text is built from the entry at position, e.g. an entry with 120 views shows "Total
        // views : 120".
        holder.title.setText(videoList.get(position).getVideo().getTitle());
        holder.videoAdded.setText("Added on : " + videoList.get(position).getVideo().getAddedon());
        holder.totalViews.setText("Total views : " + videoList.get(position).getViews());
        holder.totalComments.setText("Total comments : " + videoList.get(position).getCommentsCount());
        Picasso.get().load(videoList.get(position).getVideo().getThumbnail()).into(holder.thumbnail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transition names exist only from Lollipop on, and the video id keeps each
            // thumbnail's name distinct, e.g. "Thumb_42".
            holder.thumbnail.setTransitionName("Thumb_" + videoList.get(position).getVideo().getId());
        }

        // Without a listener no click handler is attached, so rows do nothing when tapped.
        if(videoTapListener!=null){
            holder.videoParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder is passed along so the receiver can reach the row's views, such
                    // as the named thumbnail.
                    videoTapListener.OnVideoTap(videoList.get(position),holder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView title = null;
        public TextView videoAdded=null;
        public ImageView thumbnail=null;
        public LinearLayout videoParent=null;
        public TextView totalViews=null;
        public TextView totalComments=null;


        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public VideoViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            title = itemView.findViewById(R.id.videoTitle);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            videoAdded = itemView.findViewById(R.id.videoAdded);
            videoParent = itemView.findViewById(R.id.videoParent);
            totalViews = itemView.findViewById(R.id.totalViews);
            totalComments = itemView.findViewById(R.id.totalComments);
        }
    }
}
