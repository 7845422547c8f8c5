/*
 * Shows the signed-in member's saved receiving addresses, fetched from the server, and lets the
 * user delete one by long-press or, when started with is_address "1", pick one to hand back to the
 * caller. initView binds the list and at once requests addresses, and the reply callback swaps in
 * the new list and adapter. A long-press stores the row's id in a field, the confirmation dialog
 * reads that field, and a successful delete runs getAddress again. Both requests share one
 * progressDialog field, which each callback dismisses and clears.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.caldetro.olehui.adapter.AddressAdapter;
import com.caldetro.olehui.http.HttpConnection;
import com.caldetro.olehui.model.AddressListObject;
import com.caldetro.olehui.model.AddressObject;
import com.caldetro.olehui.utils.Constant;
import com.caldetro.olehui.utils.Utils;

import java.util.ArrayList;

public class ReceivingAddressActivity extends Activity implements View.OnClickListener {
    private Button btn_back;
    private TextView tv_add;
    private ListView list_address;
    private AddressAdapter mAddressAdapter;
    private ArrayList<AddressObject> list = new ArrayList<AddressObject>();
    private ProgressDialog progressDialog = null;
    private AddressListObject mAddressListObject;
    /**
     * Result code returned with the chosen address in pick mode.
     */
    final int RESULT_CODE = 101;
    /**
     * Read from the launching intent and null if the extra is absent; "1".equals tolerates that
     * null.
     */
    private String is_address = "";
    /**
     * Id of the row last long-pressed, later read by the dialog's confirm button.
     */
    private String id;
    private TextView tv_news;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivingaddress);
        initView();
        initControl();

    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_add = (TextView) findViewById(R.id.tv_add);
        is_address = getIntent().getStringExtra("is_address");
        tv_news = (TextView) findViewById(R.id.tv_news);
        list_address = (ListView) findViewById(R.id.list_address);
        // Binds an adapter over the still-empty list so the ListView has one before the reply
        // arrives; the callback replaces it.
        mAddressAdapter = new AddressAdapter(this, list);
        list_address.setAdapter(mAddressAdapter);
        // Starts the fetch only after every view is found, because the reply callback changes
        // their visibility.
        getAddress();
    }

    private void initControl() {
        btn_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        list_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's own id parameter shadows the field, hence the qualified name; the
                // row must be stored before the dialog opens because the confirm button reads the
                // field.
                ReceivingAddressActivity.this.id = list.get(position).id;
                Deldialog();
                return true;
            }
        });
        list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside pick mode a tap does nothing.
                if ("1".equals(is_address)) {
                    Intent intent = new Intent();
                    intent.putExtra("id", list.get(position).id);
                    intent.putExtra("name", list.get(position).member_name);
                    intent.putExtra("tel", list.get(position).cell_no);
                    intent.putExtra("address", list.get(position).address);
                    // The chosen address is kept in the static MyApplication.addintent as well as
                    // returned through setResult.
                    MyApplication.addintent = intent;
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });
    }

    private void Deldialog() {
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes using the field, so the target is whichever row was long-pressed last.
                DelAddress(id);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel does nothing beyond closing the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_add:
                // Adding opens AddressActivity and finishes this screen, so this list is not
                // refreshed here afterwards.
                Intent intent = new Intent(this, AddressActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    public void getAddress() {
        // Refreshes the global network flag before each request; when offline only a toast is
        // shown and nothing is sent.
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] methodParam = {"fun", "getAddress"};
            String[] member_idParam = {"member_id", MyApplication.user.getId()};
            params.add(methodParam);
            params.add(member_idParam);
            // The false argument makes the spinner non-indeterminate, and setCancelable lets Back
            // dismiss it while the request continues.
            progressDialog = ProgressDialog.show(ReceivingAddressActivity.this, null, "正在加载", false);
            progressDialog.setCancelable(true);
            // The reply arrives in getAddress_callbackListener.
            new HttpConnection().get(Constant.URL, params, getAddress_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }

    public void DelAddress(String id) {
        Constant.NET_STATUS = Utils.getCurrentNetWork(this);
        if (Constant.NET_STATUS) {
            ArrayList<String[]> params = new ArrayList<String[]>();
            String[] methodParam = {"fun", "delAddress"};
            String[] idParam = {"id", id};
            // Delete sends the address id together with the member id.
            String[] member_idParam = {"member_id", MyApplication.user.getId()};
            params.add(methodParam);
            params.add(idParam);
            params.add(member_idParam);
            progressDialog = ProgressDialog.show(ReceivingAddressActivity.this, null, "正在加载", false);
            progressDialog.setCancelable(true);
            // The reply goes to upAddress_callbackListener, not the list callback.
            new HttpConnection().get(Constant.URL, params, upAddress_callbackListener);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
    }

    private HttpConnection.CallbackListener getAddress_callbackListener = new HttpConnection.CallbackListener() {
        @Override
        public void callBack(String str) {
            Log.d("返回数据", str);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // The exact string "fail" counts as a failed request; any other reply is parsed as
            // JSON.
            if (!str.equals("fail")) {
                mAddressListObject = JSON.parseObject(str, AddressListObject.class);
                // Success means meta's message is exactly "OK"; otherwise the toast shows and the
                // previous list stays on screen.
                if (mAddressListObject.meta.getMsg().equals("OK")) {
                    // Only a list that is shown replaces `list`, since taps index into it.
                    list = mAddressListObject.response;
                    // For an empty reply, list is still reassigned but the old adapter is kept and
                    // the ListView hidden behind the placeholder text.
                    if (list.size() > 0) {
                        tv_news.setVisibility(View.GONE);
                        list_address.setVisibility(View.VISIBLE);
                        // A fresh adapter is needed because the old one still holds the previous
                        // list object.
                        mAddressAdapter = new AddressAdapter(ReceivingAddressActivity.this, list);
                        list_address.setAdapter(mAddressAdapter);
                    } else {
                        tv_news.setVisibility(View.VISIBLE);
                        list_address.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(ReceivingAddressActivity.this, "无数据", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReceivingAddressActivity.this, "无数据", Toast.LENGTH_LONG).show();
            }
        }
    };

    private HttpConnection.CallbackListener upAddress_callbackListener = new HttpConnection.CallbackListener() {
        @Override
        public void callBack(String str) {
            Log.d("返回数据", str);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (!str.equals("fail")) {
                mAddressListObject = JSON.parseObject(str, AddressListObject.class);
                // The delete reply is parsed into the same list type, but only its meta message is
                // checked.
                if (mAddressListObject.meta.getMsg().equals("OK")) {
                    Toast.makeText(ReceivingAddressActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                    // Reloads from the server so the deleted row disappears; this opens a second
                    // progress dialog.
                    ReceivingAddressActivity.this.getAddress();
                } else {
                    Toast.makeText(ReceivingAddressActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReceivingAddressActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        }
    };
}
