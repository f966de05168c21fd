/*
 * Drives the order confirmation screen for paper books: it turns the "books" extra into entries of
 * book id and quantity, then asks PagerOrderPresenter for the delivery address and for priced
 * goods. The presenter answers through the ConfirmOrderCallback methods: showAddress and
 * showNoAddress fill the address header, and showEntities rebuilds the list, the total and the
 * per-owner payment lines. A new address changes districtId and resubmits the goods. The total
 * button checks amount, address and data before opening the payment screen, and back may call
 * buyNow when quantity editing is enabled.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.address.AddressActivity;
import com.lorvolin.mprepubreader.address.EditAddressActivity;
import com.lorvolin.mprepubreader.book.pagerconfir.PagerConfirEntity;
import com.lorvolin.mprepubreader.book.pagerconfir.WonerMessage;
import com.lorvolin.mprepubreader.entity.AddressInfoEntity;
import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.widgets.nomal.BookSizeDialog;
import com.lorvolin.mprepubreader.widgets.nomal.DefaultView;
import com.lorvolin.mprepubreader.widgets.nomal.HelpDialog;

import app.adapter.PagerConfirAdapter;
import app.audio.FileUtils;
import app.renvetec.ConfirmOrderCallback;
import app.renvetec.PagerOrderPresenter;
import app.pay.packet.StatusBarUtils;
import app.util.ToastUtils;
import viewutil.DisplayUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RenveTecOrderActivity extends Activity implements OnClickListener, ConfirmOrderCallback {
	private View headerView, listTitleView, addSendAddressView;
	private TextView consigneeText, phoneText, addressText, totalPriceText;
	private View loadingView;
	private DefaultView emptyView;
	private ListView pagerList;
    /**
     * Starts at "-1" until an address supplies a district, so the first goods request is sent with
     * this value.
     */
    private String districtId = "-1";
    /**
     * Entries returned by the presenter and shown by the adapter; type 0 rows go to
     * selectedEntities, types 1 and 2 may carry an owner name, and type 2 a subtotal.
     */
    private ArrayList entities;
    private HelpDialog helpDialogRef;
    private boolean hasNoAddress;
    private boolean hasData;
    private AddressInfoEntity addressInfo;
    /**
     * Entries sent to submitGoods and to the payment screen; filled from the intent at first, then
     * replaced by the type 0 rows of each non-empty response.
     */
    private ArrayList selectedEntities;
    String totalPrice;
    /**
     * Payment lines, one per type 2 row that follows a non-empty owner name, handed to the payment
     * screen as "onLineData".
     */
    private ArrayList ownerMessages;
    private boolean editBookEnabled;
    String currentBookId;
    int stockSize;
    private PagerOrderPresenter presenter;
    BookSizeDialog editDialog;
	/**
	 * Registered at the end of onCreate for the actions chosen there and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new ActivityBroadcastReceiver(this, 17);

	// 查找与 currentBookId 对应的条目，没有则返回 null
	static PagerConfirEntity findCurrentEntity(RenveTecOrderActivity activity) {
		// Returns the first match; currentBookId must be set, because equals is called on it.
		for (int i = 0; i < activity.entities.size(); i++) {
			PagerConfirEntity entity = (PagerConfirEntity) activity.entities.get(i);
			if (activity.currentBookId.equals(entity.bookId)) {
				return entity;
			}
		}
		return null;
	}

	// 重新收集普通图书条目并提交
	static void refreshSelectedList(RenveTecOrderActivity activity) {
		// Creates the presenter if none exists yet.
		if (activity.presenter == null) {
			activity.presenter = new PagerOrderPresenter(activity, activity);
		}
		// Cleared first so repeated calls do not duplicate entries; the rebuilt list is submitted
		// with the current districtId.
		activity.selectedEntities.clear();
		for (int i = 0; i < activity.entities.size(); i++) {
			PagerConfirEntity entity = (PagerConfirEntity) activity.entities.get(i);
			if (entity.INTEMTYPE == 0) {
				activity.selectedEntities.add(entity);
			}
		}
		activity.presenter.submitGoods(activity.selectedEntities, activity.districtId);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager_confirm_order);
		StatusBarUtils.setStatusBar(this);	

		headerView = LayoutInflater.from(this).inflate(R.layout.pager_confir_list_titleview, null);
		emptyView = (DefaultView) findViewById(R.id.defaultview);
		pagerList = (ListView) findViewById(R.id.pager_list);
		loadingView = findViewById(R.id.loading);
		((TextView) findViewById(R.id.helps)).setOnClickListener(this);
		
		pagerList.addHeaderView(headerView);
		
		listTitleView = headerView.findViewById(R.id.listtitleview);
		addSendAddressView = headerView.findViewById(R.id.add_send_address);
		headerView.findViewById(R.id.update_address).setOnClickListener(this);
		headerView.findViewById(R.id.add_address).setOnClickListener(this);
		consigneeText = (TextView) headerView.findViewById(R.id.consignees);
		phoneText = (TextView) headerView.findViewById(R.id.phone_number);
		addressText = (TextView) headerView.findViewById(R.id.address_number);
		
		findViewById(R.id.titlebar_img_btn_left).setOnClickListener(this);
		
		totalPriceText = (TextView) findViewById(R.id.pagerall_price);
		findViewById(R.id.pager_all_price).setOnClickListener(this);
		
		listTitleView.setVisibility(View.GONE);
		addSendAddressView.setVisibility(View.VISIBLE);
		// At creation these fields are null, so each list starts new; the else branches only empty
		// an existing list.
		if(entities == null){
			entities = new ArrayList();
		}else{
			entities.clear();
		}
		
		if(selectedEntities == null){
			selectedEntities = new ArrayList();
		}else{
			selectedEntities.clear();
		}
		
		if(ownerMessages == null){
			ownerMessages = new ArrayList();
		}else{
			ownerMessages.clear();
		}
		
		
		Intent intent = getIntent();
		ArrayList<BookEntity> books;
		// Without an intent the screen finishes; books is then null, so the check below runs as
		// well.
		if (intent != null) {
			books = (ArrayList<BookEntity>) intent.getSerializableExtra("books");
			// stockSize defaults to -1 and quantity editing to off when the extras are absent.
			stockSize = intent.getIntExtra("stockSize", -1);
			editBookEnabled = intent.getBooleanExtra("showEditBook", false);
		} else {
			ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
			finish();
			books = null;
		}
		
		if(books == null || books.size() == 0){
			ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
			finish();
		} else {
			for (int i = 0; i < books.size(); i++) {
				BookEntity bookEntity = books.get(i);
				PagerConfirEntity pagerConfirnEntity = new PagerConfirEntity();
				pagerConfirnEntity.bookId = bookEntity.bookId;
				// A book with no amount is ordered with quantity "1".
				if (TextUtils.isEmpty(bookEntity.bookAmount)) {
                    pagerConfirnEntity.bookBuySize = "1";
                } else {
                    pagerConfirnEntity.bookBuySize = bookEntity.bookAmount;
                }
				selectedEntities.add(pagerConfirnEntity);
			}
		}
		
		if(adapter == null){
			adapter = new PagerConfirAdapter(entities, this);
		}
		// The adapter gets the stock limit and whether quantities are editable before it is
		// attached.
		adapter.setSelection(stockSize, editBookEnabled);
		pagerList.setAdapter(adapter);
		loadingView.setVisibility(View.VISIBLE);
		
		if(presenter == null){
			presenter = new PagerOrderPresenter(this, this);
		}
		// The address and goods requests start together; when the address arrives, showAddress
		// submits the goods again with its district.
		presenter.loadAddress();
		presenter.submitGoods(selectedEntities, districtId);
		
		IntentFilter filter = new IntentFilter();
		// The quantity actions and the edit dialog exist only when editing is enabled; the
		// remaining action is always registered.
		if (editBookEnabled) {
		    editDialog = new BookSizeDialog(this, stockSize);
	        filter.addAction("com.updatedata.booksize");
	        filter.addAction("com.show.booksize.eidt.dialog");
	        filter.addAction("com.updateonedata.booksize");
		}
		filter.addAction("pagerBook_onLinePlay_success");
		FileUtils.registerReceiver(this, receiver, filter);
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from adding an address and request 1 from choosing one; both return it
		// under "addressInfoEntity", and a null result leaves the address unchanged.
		switch (requestCode) {
		case 0:
			if (data != null) {
				AddressInfoEntity infoEntity = data.getParcelableExtra("addressInfoEntity");
				showAddress(infoEntity);
			}
			break;
		case 1:
			if (data != null) {
				AddressInfoEntity infoEntity = data.getParcelableExtra("addressInfoEntity");
				showAddress(infoEntity);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_img_btn_left:
			// With loaded data and editing on, leaving first sends the first selected entry's id
			// and quantity through buyNow when the network is up; without network the screen just
			// closes.
			if (hasData && editBookEnabled && presenter != null) {
				if (DisplayUtils.isNetworkAvailable(RenveTecOrderActivity.this)) {
					presenter.buyNow(((PagerConfirEntity) selectedEntities.get(0)).bookId,
							((PagerConfirEntity) selectedEntities.get(0)).bookBuySize);
                } else {
                    finish();
                }
			} else {
				finish();
			}
			
			break;
		case R.id.pager_all_price:
			// Totals of 50000 or more are refused, so "50000.00" stops here while "49999.99"
			// continues; a total that fails to parse falls through to the next checks.
			if(!TextUtils.isEmpty(totalPrice)){
				//订单金额超限时提示用户
				try {
					double allprices = Double.valueOf(totalPrice);
					if(50000d <= allprices){
						ToastUtils.show(R.string.order_amount_limit_reached_warning, Toast.LENGTH_SHORT);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Payment also needs an address and a non-empty goods response, checked in that order.
			if (hasNoAddress || addressInfo == null) {
				ToastUtils.show(R.string.add_send_address, Toast.LENGTH_SHORT);
				return;
			}
			if (!hasData) {
				ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
				return;
			}
			// The payment screen receives the owner payment lines, the total text, the address and
			// the selected entries.
			Intent intent = new Intent(this,PagerBookOnLinePlay.class);
			intent.putExtra("onLineData", ownerMessages);
			intent.putExtra("allPrice", totalPrice);
			intent.putExtra("address_entity", addressInfo);
			intent.putExtra("book_message", selectedEntities);
			startActivity(intent);
			break;
		case R.id.update_address:
			Intent intent2 = new Intent(this, AddressActivity.class);
			// Type 3 plus the current address opens the address list, and the chosen address comes
			// back as request 1.
			intent2.putExtra("type", 3);
			intent2.putExtra("addressEntity", addressInfo);
			startActivityForResult(intent2, 1);
			break;
		case R.id.add_address:
			Intent intent3 = new Intent(this, EditAddressActivity.class);
			// The newly added address comes back as request 0.
			intent3.putExtra("type", 1);
			startActivityForResult(intent3, 0);
			 overridePendingTransition(R.anim.push_left_in, 0);
			break;
		case R.id.helps:
		    launchHelpDialog("showpagerbook");
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The dialog is built on the first call and reused on later calls.
	 */
	private void launchHelpDialog(String type) {
        if (helpDialogRef == null) {
            helpDialogRef = new HelpDialog(this, type);
        }

        helpDialogRef.show();
    }
	
	@Override
	protected final void onDestroy() {
		// Unregistering is attempted once; an exception still clears receiver, so it is not tried
		// again.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			receiver = null;
            e.printStackTrace();
        }
		super.onDestroy();
	}
	
	PagerConfirAdapter adapter;

    @Override
    public final void showNoAddress() {
        loadingView.setVisibility(View.GONE);
        // This flag blocks the pay button until showAddress receives a non-null address.
        hasNoAddress = true;
	    listTitleView.setVisibility(View.GONE);
		addSendAddressView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showAddress(AddressInfoEntity address) {
        loadingView.setVisibility(View.GONE);
        // A null address is handled the same way as no address at all.
        if (address == null) {
            showNoAddress();
            return;
        }
        hasNoAddress = false;
        listTitleView.setVisibility(View.VISIBLE);
        addSendAddressView.setVisibility(View.GONE);
	    consigneeText.setText(address.getRecipientName());
        phoneText.setText(address.getRecipientPhoneNum());
        addressText.setText(address.getRecipientFullAddress());
        addressInfo = address;
        // Goods are resubmitted with the new district after the presenter's loading state is
        // reset.
        districtId = address.getDistrictId();
        presenter.resetGoodsLoading();
        presenter.submitGoods(selectedEntities, districtId);
    }

    @Override
    public final void showEntities(ArrayList goodsResponseEntities) {
        loadingView.setVisibility(View.GONE);
        // A null or empty response shows the empty state but leaves entities as they were.
        if (goodsResponseEntities != null && goodsResponseEntities.size() > 0) {
            hasData = true;
            emptyView.setVisibility(View.GONE);
            entities.clear();
            entities.addAll(goodsResponseEntities);
            ownerMessages.clear();
            selectedEntities.clear();
            double price = 0;
            PagerConfirEntity bookInfoEntity;
            // Carries the latest non-empty owner name forward, so a type 2 row without a name is
            // credited to the owner named by an earlier type 1 or 2 row.
            String currentOwerName = "";
            for(int i = 0; i<entities.size();i++){
            	bookInfoEntity = (PagerConfirEntity) entities.get(i);
            	
            	if(2 == bookInfoEntity.INTEMTYPE || 1 == bookInfoEntity.INTEMTYPE){
            		if(!TextUtils.isEmpty(bookInfoEntity.wonerName)){
                		currentOwerName = bookInfoEntity.wonerName;
            		}
            		//累加小计
                	if(2 == bookInfoEntity.INTEMTYPE){
                		// Subtotals are parsed as doubles and summed; for example 12.5 and 3 give
                		// 15.5.
                		price = price + Double.valueOf(bookInfoEntity.subtotal);
                		if(!TextUtils.isEmpty(currentOwerName)){
                		WonerMessage offLinePlayEntity = new WonerMessage();
                		offLinePlayEntity.isShowLine = true;
                		offLinePlayEntity.wonerName = currentOwerName;
                		offLinePlayEntity.playMoney = bookInfoEntity.subtotal + "";
                		ownerMessages.add(offLinePlayEntity);
                		}
                	}
                	
            	}else if(bookInfoEntity.INTEMTYPE == 0){
            		selectedEntities.add(bookInfoEntity);
            	}
            }
            
            // Two decimals with Locale.US, so 15.5 becomes "15.50" with a dot on every device; the
            // limit check parses this text.
            totalPrice = String.format(Locale.US, "%.2f", price);
            String total_price = getString(R.string.ren_minbi) + totalPrice;
            totalPriceText.setText(total_price);
            
            if(adapter != null){
	    		adapter.notifyDataSetChanged();
	    	}
        } else {
            hasData = false;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setMessage(null, getString(R.string.no_datas_confimor));
            ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
            return;
        }
    }

    @Override
    public final void showEmptyState() {
        // Unlike an empty response in showEntities, this also clears the entries already shown.
        entities.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        hasData = false;
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setMessage(null, getString(R.string.no_datas_confimor));
        ToastUtils.show(R.string.no_datas_confimor, Toast.LENGTH_SHORT);
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back is always consumed; with editing on and a network it calls buyNow with the
        	// first selected entry instead of closing, which needs selectedEntities to be
        	// non-empty.
        	if (editBookEnabled && presenter != null) {
				if (DisplayUtils.isNetworkAvailable(RenveTecOrderActivity.this)) {
					presenter.buyNow(((PagerConfirEntity) selectedEntities.get(0)).bookId,
							((PagerConfirEntity) selectedEntities.get(0)).bookBuySize);
                } else {
                    finish();
                }
			} else {
				finish();
			}
			return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
}
