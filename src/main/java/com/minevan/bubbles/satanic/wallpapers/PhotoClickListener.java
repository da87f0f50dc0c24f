/*
 * Callback that receives one int position when a photo is clicked.
 */
package com.minevan.bubbles.satanic.wallpapers;

public interface PhotoClickListener {
    void onPhotoClicked(int position);
}
