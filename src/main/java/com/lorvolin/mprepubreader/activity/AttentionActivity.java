/*
 * Hosts one ContactFragment in message_layout and passes it the "publishNum" extra from the
 * launching intent. The title bar's back and search items go to one click listener class, told
 * apart by the codes 0 and 1. Activity results are forwarded to the fragment, which is found again
 * by its tag.
 */
package com.lorvolin.mprepubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvolin.mprepubreader.R;
import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.widgets.nomal.TitleBarView;

import app.bookshelf.ContactFragment;

public class AttentionActivity extends BaseActivity {
	
	public String publishNum;
	public TitleBarView titleBar; 
	FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_layout);
		Intent intent = getIntent();
		publishNum = intent.getStringExtra("publishNum");
		
		titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBar.setup(View.VISIBLE, View.VISIBLE, View.GONE, getString(R.string.my_bookfriend));
		titleBar.getBackButton().setOnClickListener(new AttentionClickListener(this, 0));
		
		titleBar.getMidImage().setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.search_icon_selector, 0, 0);
		titleBar.getMidImage().setText(R.string.search);
		titleBar.getMidImage().setOnClickListener(new AttentionClickListener(this, 1));
	    		
    		
		fragmentManager = this.getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
		
		ContactFragment contactFragment = new ContactFragment();
		//传递参数
		Bundle bundle = new Bundle();
		bundle.putString("publishNum", publishNum);
		contactFragment.setArguments(bundle);
		
		// The tag "contact_fragment" must match the lookup in onActivityResult, or results will
		// not reach the fragment.
		fragmentTransaction.add(R.id.message_layout,contactFragment,"contact_fragment");
		fragmentTransaction.commit();
		
	}
	@Override
	public void onActivityResult(int requesetCode,int resultCode,Intent data){
		// Results are forwarded only when a fragment with that tag is found; otherwise they are
		// dropped.
		ContactFragment fragment = (ContactFragment)fragmentManager.findFragmentByTag("contact_fragment");
		if(fragment!= null){
			fragment.onActivityResult(requesetCode,resultCode, data);
		}
	}
	
	
}
