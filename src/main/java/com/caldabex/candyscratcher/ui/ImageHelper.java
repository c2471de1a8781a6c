/*
 * Maps a difficulty level to a drawable resource ID by exact match. The values 70, 65, 30, 25, 15,
 * 10 and 5 each get their own image. Any other value, such as 20, 0 or a negative number, falls
 * through to the candy cane drawable.
 */
package com.caldabex.candyscratcher.ui;

import com.caldabex.candyscratcher.R;

public class ImageHelper
{
    public static int GetSlotImage(int difficultyLevel)
    {
        int drawable;
        if(difficultyLevel == 70)
        {
            drawable = R.drawable.ic_piece_of_cake_3;
        }
        else if(difficultyLevel == 65)
        {
            drawable = R.drawable.ic_piece_of_cake;
        }
        else if(difficultyLevel == 30)
        {
            drawable = R.drawable.ic_macaron;
        }
        else if(difficultyLevel == 25)
        {
            drawable = R.drawable.ic_cookies;
        }
        else if(difficultyLevel == 15)
        {
            drawable = R.drawable.ic_cookie_1;
        }
        else if(difficultyLevel == 10)
        {
            drawable = R.drawable.ic_candy_6;
        }
        else if(difficultyLevel == 5)
        {
            drawable = R.drawable.ic_candy_4;
        }
        else
        {
            drawable = R.drawable.ic_candy_cane;
        }
        return  drawable;
    }
}
