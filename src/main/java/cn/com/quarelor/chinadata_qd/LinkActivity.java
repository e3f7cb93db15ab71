/*
 * Opens a link in an in-app WebView with back, forward and close buttons and a progress overlay.
 * The URL comes from the Constants.KEY_LINK intent extra, falling back to the column link of the
 * static Constants.selected_new; when neither is present, tv_show replaces the web view. onCreate
 * must find the views before reading the intent, and read the intent before configuring the
 * WebView, because setWebView uses link_url.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.view.LoadMasterView;

public class LinkActivity extends Activity {
	private Context context;
	private WebView webView;
	private RelativeLayout rela_progress;
	private LoadMasterView loadMasterView;
	private Button but_white_left,but_white_right,but_white_close;
	private String link_url;
	private TextView tv_show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_master);
		context = this;
		getAllView();
		getAllData();
		setAllView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
        super.onPause();
    }
	
	/** 获取界面所有视图  */
    private void getAllView() {
    	loadMasterView = (LoadMasterView) findViewById(R.id.loadMasterView);
        but_white_left = (Button) findViewById(R.id.but_white_left);
        but_white_right = (Button) findViewById(R.id.but_white_right);
        but_white_close = (Button) findViewById(R.id.but_white_close);
        tv_show = (TextView) findViewById(R.id.tv_show);
        
        but_white_left.setOnClickListener(onClickListener);
        but_white_right.setOnClickListener(onClickListener);
        but_white_close.setOnClickListener(onClickListener);
        webView = (WebView) findViewById(R.id.webView);
        rela_progress = (RelativeLayout) findViewById(R.id.rela_progress);
    }
	
    private void getAllData() {
		Intent i = getIntent();
		link_url = i.getStringExtra(Constants.KEY_LINK);
	}
    
    /**
     * Back and forward move through the WebView's own history only when a step exists; close
     * finishes with the slide-right transition.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			switch (v.getId()) {
  			case R.id.but_white_left:
  				if(webView.canGoBack()){
					webView.goBack();
				}
  				break;
  			case R.id.but_white_right:
  				if(webView.canGoForward()){
					webView.goForward();
				}
  				break;
  			case R.id.but_white_close:
  				finish();
  				overridePendingTransition(R.anim.push_right_in,
 						R.anim.push_right_out);
  				break;
  			}
  		}
  		
  		
  	};
  	/** 设置界面所有视图  */
  	private void setAllView() {
  		setWebView();
  	}
  	
  	private void setWebView(){
  		 	WebSettings webSettings = webView.getSettings();
  	        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
  	        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
  	        webSettings.setJavaScriptEnabled(true);
  	        // Loading the URL here and returning true keeps every followed link in this WebView.
  	        webView.setWebViewClient(new WebViewClient() {  
  	            @Override  
  	            public boolean shouldOverrideUrlLoading(WebView view, String url){  
  	              view.loadUrl(url);   
  	              return true;
  	            }  
  	                        
  	      });  
  	        
  	        webView.setWebChromeClient(new WebChromeClient(){  
  	            @Override  
  	            public void onProgressChanged(WebView view, int progress) {  
  	            	// The overlay is shown on every progress report and hidden at 100, so each new
  	            	// page load brings it back; for example, 40 shows it with the bar at 40, and
  	            	// 100 hides it.
  	            	rela_progress.setVisibility(View.VISIBLE);
  	                if (progress == 100) {  
  	                	rela_progress.setVisibility(View.GONE);
  	                }  
  	                // The value is written straight into LoadMasterView's progress field, and
  	                // invalidate() requests a redraw so the new value appears.
  	                loadMasterView.progress = progress;
  	                loadMasterView.invalidate();
  	            }  
  	        });  
  	      if(link_url!=null){
  	    	  webView.loadUrl(link_url);
  	      }else{
  	    	  // When the KEY_LINK extra is absent, Constants.selected_new must already be set,
  	    	  // since it is dereferenced without a check.
  	    	  if(Constants.selected_new.getColumn_link()!=null){
  	    		webView.loadUrl(Constants.selected_new.getColumn_link());
  	    	  }else{
  	    		// With no URL at all, the message replaces both the WebView and the progress
  	    		// overlay.
  	    		tv_show.setVisibility(View.VISIBLE);
  	    		webView.setVisibility(View.GONE);
  	    		rela_progress.setVisibility(View.GONE);
  				return;
  			}  
  	      }
  	}
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		if (keyCode == KeyEvent.KEYCODE_BACK) {
  			finish();
  			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
  		}
  		return super.onKeyDown(keyCode, event);
  	}
}
