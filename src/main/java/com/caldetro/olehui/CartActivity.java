/*
 * Shows the items passed in by the caller and, when the order label is tapped, forwards the
 * checked items to one of three follow-up screens. initView reads the seller, name, type and item
 * list from the launching Intent and binds the list to Cart1Adapter along with the total label.
 * onClick then rebuilds the list from the shared MyApplication.myCart, keeping checked entries,
 * and uses type to pick the next screen.
 */
package com.caldetro.olehui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetro.olehui.adapter.Cart1Adapter;
import com.caldetro.olehui.model.CartObject;
import com.caldetro.olehui.model.ShopingObject;

import java.util.ArrayList;

public class CartActivity extends Activity implements View.OnClickListener{
	
	private Button btn_back;
	
	private TextView tv_zj;
	private TextView tv_xiadan;
	private ListView list_order;
	
	private String zonge = "";
	/**
	 * name and seller_id are read from the launching Intent and passed on unchanged to whichever
	 * screen the order label opens.
	 */
	private String name = "";
	private String seller_id = "";
	/**
	 * type selects that screen in onClick: "1", "2" or "3"; any other value makes the tap do
	 * nothing, and a missing extra leaves type null, so equals throws.
	 */
	private String type = "";
	
	/**
	 * Holds the caller's items until the order tap clears it and refills it with the checked cart
	 * entries to forward.
	 */
	private ArrayList<CartObject> cartlist = new ArrayList<>();
	Cart1Adapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		
		initView();
		initListnner();
	}
	
	private void initView() {
		btn_back = (Button)findViewById(R.id.btn_back);
		
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		
		tv_xiadan = (TextView)findViewById(R.id.tv_xiadan);
		
		list_order = (ListView) findViewById(R.id.list_order);
		
		//取出从主页传过来的值
		Intent intent = getIntent();
		zonge = getIntent().getStringExtra("zonge");
		name = getIntent().getStringExtra("name");
		seller_id = getIntent().getStringExtra("seller_id");
		
		type = getIntent().getStringExtra("type");
		
		//接受传过来的对象列表
		cartlist = (ArrayList<CartObject>) intent.getSerializableExtra("list");
		
		// tv_zj also goes to the adapter; onClick later reads the order total back from this
		// label's text.
		adapter = new Cart1Adapter(this, cartlist, tv_zj);
		list_order.setAdapter(adapter);
		
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// arg2 is the tapped row's index into MyApplication.myCart, the list Cart1Adapter
            	// shows. The entry is removed and the adapter is asked to redraw.
            	MyApplication.myCart.remove(arg2);
            	adapter.notifyDataSetChanged();
            }
        });
	}
	
	private void initListnner() {
		btn_back.setOnClickListener(this);
		tv_xiadan.setOnClickListener(this);
	}
	
	
	/**
	 * Builds a new CartObject from six fields of a ShopingObject; ischek is not copied, so onClick
	 * must test the checked flag on the source entry.
	 */
	private CartObject pro2ordpro(ShopingObject po){
		CartObject opo = new CartObject();
		opo.setId(po.id);
		opo.setName(po.name);
		opo.setPrice(po.price);
		opo.setImg(po.img);
		opo.setCount(po.count);
		opo.setNewprice(po.newprice);
		return opo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			cartlist.clear();
			finish();	
			break;
		case R.id.tv_xiadan:
			// Cleared first so that repeated taps do not append the same items twice.
			cartlist.clear();
			for (int i = 0; i < MyApplication.myCart.size(); i++) {
    			CartObject opo = pro2ordpro(MyApplication.myCart.get(i));
    			// Only entries with ischek set are forwarded; for example, three entries with the
    			// second unchecked give a two-item list.
    			if(MyApplication.myCart.get(i).ischek){
    				cartlist.add(opo);
    			}
    		}
			if (type.equals("1")) {
				Intent i = new Intent(this, OutOrderActivity.class);
				// 把传递的对象放进Intent里面
				i.putExtra("list", cartlist);
				// substring(1) drops the label's first character and passes the rest as the total;
				// an empty label would throw StringIndexOutOfBoundsException.
				i.putExtra("zonge", tv_zj.getText().toString().substring(1));
				i.putExtra("name", name);
				i.putExtra("seller_id", seller_id);
				// Only the type "1" branch forwards RegistrationId, copied from this screen's own
				// Intent.
				i.putExtra("RegistrationId", getIntent().getStringExtra("RegistrationId"));
				startActivity(i);
			}else if (type.equals("2")) {
				Intent i = new Intent(this, ReserveListActivity.class);
				// 把传递的对象放进Intent里面
				i.putExtra("list", cartlist);
				i.putExtra("zonge", tv_zj.getText().toString().substring(1));
				i.putExtra("name", name);
				i.putExtra("seller_id", seller_id);
				startActivity(i);
			}else if (type.equals("3")) {
				Intent i = new Intent(this, SingleListActivity.class);
				// 把传递的对象放进Intent里面
				i.putExtra("list", cartlist);
				i.putExtra("zonge", tv_zj.getText().toString().substring(1));
				i.putExtra("name", name);
				i.putExtra("seller_id", seller_id);
				startActivity(i);
			} 
			break;
		default:
			break;
		}
		
	}
	
}
