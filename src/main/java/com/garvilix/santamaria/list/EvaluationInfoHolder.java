/*
 * Shows one review row: phone, date, content, a comment line and five star icons. initHolder
 * caches the views; setStarView then lights stars and picks the comment text from an integer
 * score, so it must come after initHolder.
 */
package com.garvilix.santamaria.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvilix.santamaria.R;
import com.garvilix.santamaria.util.ViewUtility;

public class EvaluationInfoHolder {

    public Context mContext;

    public TextView tvPhone;
    public TextView tvDate;
    public TextView tvComment;
    public TextView tvContent;
    /**
     * The star icons are private, so they change only through setStarView.
     */
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;

    public EvaluationInfoHolder(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stars 1 to 5 map to ids btn_star_first_1 to btn_star_first_5 in order.
     */
    public View initHolder(){
        View view = ViewUtility.inflateView(R.layout.holder_evaluation_info, mContext);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        ivStar1= (ImageView) view.findViewById(R.id.btn_star_first_1);
        ivStar2= (ImageView) view.findViewById(R.id.btn_star_first_2);
        ivStar3= (ImageView) view.findViewById(R.id.btn_star_first_3);
        ivStar4= (ImageView) view.findViewById(R.id.btn_star_first_4);
        ivStar5= (ImageView) view.findViewById(R.id.btn_star_first_5);
        return view;
    }

    /**
     * For a score n from 1 to 5 it sets stars 1 to n to the on drawable and leaves the others as
     * they are; scores 0 to 2 share one comment text, while 3, 4 and 5 each get their own. For
     * example, 3 lights stars 1 to 3 and sets the middle text.
     */
    public void setStarView(int number) {
        switch (number) {
            // Zero sets only the comment and touches no star.
            case 0:
                tvComment.setText("별로에요");
                break;
            case 1:
                ivStar1.setImageResource(R.drawable.icon_star_on);
                tvComment.setText("별로에요");
                break;
            case 2:
                ivStar2.setImageResource(R.drawable.icon_star_on);
                ivStar1.setImageResource(R.drawable.icon_star_on);
                tvComment.setText("별로에요");
                break;
            case 3:
                ivStar3.setImageResource(R.drawable.icon_star_on);
                ivStar2.setImageResource(R.drawable.icon_star_on);
                ivStar1.setImageResource(R.drawable.icon_star_on);
                tvComment.setText("보통이에요");
                break;
            case 4:
                ivStar4.setImageResource(R.drawable.icon_star_on);
                ivStar4.setImageResource(R.drawable.icon_star_on);
                ivStar3.setImageResource(R.drawable.icon_star_on);
                ivStar2.setImageResource(R.drawable.icon_star_on);
                ivStar1.setImageResource(R.drawable.icon_star_on);
                tvComment.setText("좋아요");
                break;
            case 5:
                ivStar5.setImageResource(R.drawable.icon_star_on);
                ivStar4.setImageResource(R.drawable.icon_star_on);
                ivStar3.setImageResource(R.drawable.icon_star_on);
                ivStar2.setImageResource(R.drawable.icon_star_on);
                ivStar1.setImageResource(R.drawable.icon_star_on);
                tvComment.setText("최고에요");
                break;
            // Negative scores or scores above 5 change neither the stars nor the comment.
            default:
                break;
        }
    }

}
