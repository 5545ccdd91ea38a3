/*
 * Picks the face image of a dashboard mood row. While the item's notified flag is false, the image
 * follows its MoodLevel, and any level other than the four tested ones gets the average face. Once
 * notified is true, one fixed image shows whatever the level. Each bind loads a new bitmap through
 * ImageUtility.loadBitmap with the host's context.
 */
package com.melridor.fit.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.ui.data.MoodData;

class MoodItemHolder
{
    final DashboardAdapter host;

    ImageView faceIcon;
    
    MoodItemHolder(DashboardAdapter host)
    {
        this.host = host;
    }

	public void bind(MoodData itemData)
    {
        if(itemData.notified == false)
        {
            if( itemData.level == MoodLevel.awesome )
            {
                // ARGB_4444 stores two bytes per pixel, half of what ARGB_8888 needs.
                faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_face_great, Bitmap.Config.ARGB_4444, 1 ));
            }
            else if( itemData.level == MoodLevel.bad )
            {
                faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_face_terrible, Bitmap.Config.ARGB_4444, 1 ));
            }
            else if( itemData.level == MoodLevel.great )
            {
                faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_face_nice, Bitmap.Config.ARGB_4444, 1 ));
            }
            else if( itemData.level == MoodLevel.notsogood )
            {
                faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_face_nook, Bitmap.Config.ARGB_4444, 1 ));
            }
            else
            {
                faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_face_average, Bitmap.Config.ARGB_4444, 1 ));
            }
        }
        else
        {
            faceIcon.setImageBitmap(ImageUtility.loadBitmap(host.context, R.drawable.health_icon_how_feel, Bitmap.Config.ARGB_4444, 1 ));
        }
    }

}
