/*
 * Implements BaseActivity's UnionPay hook by launching the plugin's PayActivity through
 * UPPayAssistEx with tn and mode, and leaves updateTextView's view unchanged.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

public class JARActivity extends BaseActivity
{
    @Override
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode)
    {
        // jar包方式
        UPPayAssistEx.startPayByJAR(
                activity,
                com.unionpay.uppay.PayActivity.class,
                null, null, tn, mode);
    }

    @Override
    public void updateTextView(TextView tv)
    {    	
    }
}
