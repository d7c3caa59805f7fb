/*
 * Callback the video adapter invokes when a row is tapped, receiving that row's model and holder.
 */
package com.lordelor.mainmatka.listener;

import com.lordelor.mainmatka.adapter.VideoAdapter;
import com.lordelor.mainmatka.models.VideoViewModel;

public interface VideoTapListener {
    void OnVideoTap(VideoViewModel videoViewModel,VideoAdapter.VideoViewHolder viewHolder);
}
