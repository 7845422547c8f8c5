/*
 * A menu screen whose four rows each open another screen and whose button closes it. initView
 * looks up the five views, initListnner sends all their clicks to onClick, and onClick dispatches
 * on the view id. HistoryActivity serves two rows, told apart by the "types" extra, "return" or
 * "payamount".
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class AmountListActivity extends Activity implements View.OnClickListener{
    
    private RelativeLayout rl_seller;//商家反馈
    private RelativeLayout rl_cancle;//退货列表
    private RelativeLayout rl_return;//客服反馈
    private RelativeLayout rl_payamount;//充值记录
    private Button img1;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amountlist);
        initView();
        initListnner();
    }

    private void initView() {
          
        rl_seller=(RelativeLayout) findViewById(R.id.rl_seller);//商家反馈
        rl_cancle=(RelativeLayout) findViewById(R.id.rl_cancle);//退货列表
        rl_return=(RelativeLayout) findViewById(R.id.rl_return);//客服反馈
        rl_payamount=(RelativeLayout) findViewById(R.id.rl_payamount);//充值记录
        img1=(Button) findViewById(R.id.img1);//返回
        
    }

     /**
      * Must run after initView, since it attaches this activity as listener to the views found
      * there.
      */
     private void initListnner() {
                            
         rl_seller.setOnClickListener(this);
         rl_cancle.setOnClickListener(this);
         rl_return.setOnClickListener(this);
         rl_payamount.setOnClickListener(this);
         img1.setOnClickListener(this);
     }

    /**
     * 点击监听事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_seller:
	        Intent intent1 = new Intent(AmountListActivity.this,ReturnListActivity.class);
			startActivity(intent1);//商家反馈
             break;
        case R.id.rl_cancle:
        	Intent intent2 = new Intent(AmountListActivity.this,HistoryActivity.class);
        	// HistoryActivity reads "types" to decide which list it shows; the recharge row passes
        	// "payamount" instead.
        	intent2.putExtra("types", "return");
			startActivity(intent2);//退货列表
            break;
        case R.id.rl_return:
	        Intent intent = new Intent(AmountListActivity.this,SetpushActivity.class);
			startActivity(intent);//客服反馈
             break;
        case R.id.rl_payamount:
        	Intent intent3 = new Intent(AmountListActivity.this,HistoryActivity.class);
        	intent3.putExtra("types", "payamount");
			startActivity(intent3);//充值记录
             break;
        case R.id.img1: //返回事件
        	// Back only finishes this screen, returning to whichever screen started it, without
        	// opening another.
        	finish();
             break;
        default:
            break;
        }
    }

}
