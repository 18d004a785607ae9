/*
 * Shows the device's launchable apps, other than this one, in a searchable list where tapping a
 * row toggles whether that package is locked, beside a switch that turns the lock service on or
 * off. onCreateView loads the saved "locked_list" from Prefs and starts Task, which builds the
 * sorted app list off the UI thread and then puts AppsListAdapter on the ListView. Row clicks
 * change the shared lockedList and save it to Prefs at once, and the adapter reads that same list
 * to label rows. The SearchView in the options menu sends its text to the adapter's filter, so
 * searching relies on Task having already created adapter.
 */
package com.cyvolin.applock.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyvolin.app.locker.vault.security.guard.R;
import com.cyvolin.applock.ApplockService;
import com.cyvolin.applock.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class AppsFragment extends Fragment implements AdapterView.OnItemClickListener  {
	
	
	ApplicationInfo pi = new ApplicationInfo();
	PackageInfo packageInfo;
	/**
	 * lockedList is shared: onItemClick adds and removes package names, and
	 * AppsListAdapter.getView reads it to mark rows Locked or Unlocked.
	 */
	ArrayList<String>lockedList, nameList ;
	List <ApplicationInfo> packageList;
	ArrayList<String> pkgNameList;
	AppsListAdapter	adapter;
	ListView appsList ;
	PackageManager packageManager;
	public ToggleButton toggle ;
	Prefs prefs;
	TextView textViewHeader;
	boolean all = false, select = false;
	ArrayList<String> selectAll;
	boolean isVib;
	Vibrator vib;
	/**
	 * total is set by Task to the number of listed apps and used as the denominator in the header
	 * text, so it reads 0 until Task has run.
	 */
	int count_apps = 0, total = 0 ;
	
	String TAG = "AppsFragment";

	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.app_activity, container, false);
	    appsList = (ListView)view.findViewById(R.id.appList);
	    prefs = new Prefs(getActivity());
		textViewHeader = (TextView)view.findViewById(R.id.textViewHeader);
		toggle = (ToggleButton)view.findViewById(R.id.switch_service);
		
		packageManager = getActivity().getPackageManager();
        pkgNameList = new ArrayList<String>() ;
        selectAll = new ArrayList<String>();
        // Loaded before Task starts, so the adapter can use it from the first row it binds.
        lockedList = prefs.getValueList2("locked_list") ;
        packageList = new ArrayList<ApplicationInfo>() ;
        
       
        // Task fills packageList and assigns adapter in the background, then attaches adapter to
        // appsList in onPostExecute.
        Task task = new Task();
        task.execute("applock")  ;
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);  
        // Row clicks vibrate only when the saved "pattern_vibrate" flag is true.
        isVib = prefs.getValueBoolean("pattern_vibrate",false) ;
        appsList.setOnItemClickListener(this);  
        
        // The switch starts from the saved "enable_key" but is forced off when lock_type is 0.
        // Because the listener is attached only afterwards, this does not run the listener or save
        // anything.
        toggle.setChecked(prefs.getValueBoolean("enable_key", false));
        //Check what type of pass is selected
		if(prefs.getValueInt("lock_type") == 0){
			toggle.setChecked(false);
		}
        
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// if password was not set previously or not set at all
				if(prefs.prefsContain("lock_key") == false || prefs.getValueInt("lock_type") <= 0){
					Prefs.showToast(getActivity(), "Set Password First");
					startActivity(new Intent(getActivity(), PatternSelectActivity.class));
					toggle.setChecked(false);

				}else{

					// The new state is saved between openEditor and closeEditor, the pattern every
					// Prefs write in this file follows.
					prefs.openEditor();
					prefs.setValueBoolean("enable_key", isChecked);
					prefs.closeEditor();
					if(!isMyServiceRunning(ApplockService.class)){
						getActivity().startService(new Intent(getActivity(), ApplockService.class));
					}
				}
				
				
				// Reads the switch again because the branch above may have reset it. The service
				// is started or stopped to match, and on Lollipop and later the intent is first
				// passed through Prefs.createExplicitFromImplicitIntent.
				if(toggle.isChecked()){
				    if(!isMyServiceRunning(ApplockService.class)){
				        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().startService(Prefs.createExplicitFromImplicitIntent(getActivity(), new Intent(getActivity(), ApplockService.class))) ;
                        } else {
                            getActivity().startService(new Intent(getActivity(), ApplockService.class));
                        }
				    }


					// Writes to the static MyAdapter.infoText are wrapped so that a failure is
					// only printed and does not abort the toggle handling.
					try {
						MyAdapter.infoText.setText("Enabled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if (isMyServiceRunning(ApplockService.class)) {
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getActivity().stopService(Prefs.createExplicitFromImplicitIntent(getActivity(), new Intent(getActivity(), ApplockService.class)));
                        } else {
                            getActivity().stopService(new Intent(getActivity(), ApplockService.class));
                        }

					}
				       try {			
				    	   	MyAdapter.infoText.setText("Disabled");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				



			}

        });


		// Sets the status text once to match the starting switch state, because the setChecked
		// calls above happened before the listener existed.
		if(toggle.isChecked()){
		try {
			MyAdapter.infoText.setText("Enabled");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}else{
	try{
		MyAdapter.infoText.setText("Disabled");
	}catch(Exception e)	{
		e.printStackTrace();
		}
	}
		setupAdsLayout(view);

        return view;
	}

	private void setupAdsLayout(View view) {

		AdView ads = (AdView)view.findViewById(R.id.Ads1);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The ad stays hidden unless the mobile or the wifi network reports CONNECTED.
		ads.setVisibility(View.INVISIBLE);
		ConnectivityManager cm = (ConnectivityManager)
		getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile   = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		boolean is3g_cn = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		boolean isWifi_cn =  wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		// Both checks must pass. For example, wifi that is only CONNECTING passes
		// isConnectedOrConnecting but fails the CONNECTED state test, so the ad stays hidden.
		if ((is3g_cn || isWifi_cn ) && (wifi == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTED)) {
			// The 120 bottom padding, in pixels, is added to the list only when the ad is loaded
			// and shown.
			appsList.setPadding(0, 0, 0, 120);
			ads.loadAd(adRequest);
			ads.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Reports whether the given service class is running by comparing its name with the class name
     * of each running service the ActivityManager returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		
		// The item comes from the adapter, so the position maps into the filtered list while a
		// search is active.
		AppsListAdapter	appInfoAdapter = ((AppsListAdapter) a.getAdapter());
		
		pi = (ApplicationInfo) appInfoAdapter.getItem(position);
		CheckBox cb =  (CheckBox)v.findViewById(R.id.checkbox1);
		TextView textViewPkgName = (TextView)v.findViewById(R.id.textView1_pkgName);
		TextView textViewStatus = (TextView)v.findViewById(R.id.textView1_status);
		// The package name is read from the row's hidden text view rather than from pi.
		String appPkgName = textViewPkgName.getText().toString();
		// performClick flips the checkbox first, so isChecked below already gives the new locked
		// state.
		cb.performClick();
		
		if(cb.isChecked()){
			
			lockedList.add(appPkgName);
			textViewStatus.setText("Locked");
			
		}else if(!cb.isChecked()){
			// remove(Object) takes out only the first matching entry.
			if(lockedList.contains(appPkgName) ){
			lockedList.remove(appPkgName);
			}
			textViewStatus.setText("Unlocked");
		}
		// The whole list is saved again after every click.
		prefs.openEditor();
		prefs.setValueList2("locked_list", lockedList);
		prefs.closeEditor();
		
		try {
			// For example, 3 locked names and 42 listed apps show "Apps Locked 3/42".
			textViewHeader.setText("Apps Locked " + lockedList.size() + "/" + total);
			if(isVib)
				vib.vibrate(100);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Arrays.asList wraps lockedList as a single element, so the log shows it nested, as in
		// [[a, b]].
		Log.d(TAG, "locked list " + Arrays.asList(lockedList).toString());
		
	}
	
	
/**
 * Asks PackageManager for every activity that handles MAIN with category LAUNCHER. It collects
 * their package names in a HashSet so an app with several launcher activities appears once, and
 * skips this app's own package, compared ignoring case. Packages whose ApplicationInfo lookup
 * throws are left out, and the rest are sorted by display label.
 */
private List<ApplicationInfo> getAppList(){
	
	PackageManager packageManager = getActivity().getPackageManager();
	Intent intent = new Intent(Intent.ACTION_MAIN, null);
	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

	HashSet<String> packageNames = new HashSet<String>(0);

	List <ApplicationInfo> appInfos = new ArrayList <ApplicationInfo> (0) ;
	for (ResolveInfo resolveInfo : resInfos) {
	    packageNames.add(resolveInfo.activityInfo.packageName);
	}
	for (String packageName : packageNames) {
	    try {
	    	
	        if(!packageName.equalsIgnoreCase(getActivity().getPackageName())){
	        	
	            appInfos.add(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
	        }
	    } catch (PackageManager.NameNotFoundException e) {

	    }catch (Exception e){
	    	
	    }
	}

	Collections.sort(appInfos, new ApplicationInfo.DisplayNameComparator(packageManager));
	return appInfos;
	
}

/**
 * Builds the app list on a background thread while a progress dialog blocks the screen, then
 * installs the adapter on the UI thread.
 */
private class Task extends AsyncTask<String, Void, List<ApplicationInfo>> {
	
	private ProgressDialog progress = null;
	
	
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before doInBackground runs and dismissed in onPostExecute.
		progress = ProgressDialog.show(getActivity(), "App Locker", "Loading application list...");
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {

	
		super.onProgressUpdate(values);
	}

	@Override
	protected List<ApplicationInfo> doInBackground(String... params) {

		try {
			
			packageList = getAppList() ;
			Collections.sort(packageList, new ApplicationInfo.DisplayNameComparator(packageManager));
			adapter = new AppsListAdapter(getActivity(), packageList, packageManager) ;
			total = packageList.size();
			Log.i(TAG , "size " + total);
			// The header is a view, so its update is posted to the UI thread instead of being done
			// from the worker thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						textViewHeader.setText("Apps Locked " + lockedList.size() + "/" + total);					

					} catch (Exception e) {
						e.printStackTrace();
					}
					

				}
			});
		} catch (Exception e) {
			// On any exception the stack trace is printed and whatever packageList then holds is
			// returned.
			e.printStackTrace();
		}

		return packageList;
	}

	@Override
	protected void onPostExecute(List<ApplicationInfo> result) {

		
		// Runs on the UI thread after doInBackground, so the ListView only receives the adapter
		// once it is fully built.
		appsList.setAdapter(adapter);
		appsList.setTextFilterEnabled(true);
		progress.dismiss();
	}

}

	
/**
 * packageList is what the rows show and is swapped by the filter. fullPackageList is the full list
 * every search starts from. Both begin as the same list.
 */
private class AppsListAdapter extends BaseAdapter implements Filterable{
	
	
	Activity context;
	PackageManager pManager;
	List <ApplicationInfo> fullPackageList;
	List <ApplicationInfo> packageList;
	
	 
	public ArrayList<ClipData.Item> mItems;
	private ItemsFilter mFilter;
	
	/**
	 * Read by position in getView with a default of false.
	 */
	SparseBooleanArray mCheckStates;
	
	private final Object mLock = new Object();
	


	public AppsListAdapter(Activity context,  List<ApplicationInfo> packageList, PackageManager packageManager) {
		
		super();
		this.context = context;
		this.packageList =  packageList;
		this.fullPackageList =  packageList;
		this.pManager = packageManager;

		mCheckStates = new SparseBooleanArray(packageList.size()) ;
		
	}
	
	@Override
	public int getCount() { 

		// Counts the current list, which is the filtered one during a search.
		return packageList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return packageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * A row is disabled only when its package matches this app's own package name, ignoring case.
	 */
	@Override
	public boolean isEnabled(int position) {

		ApplicationInfo pInfo = (ApplicationInfo) getItem(position);

		if(pInfo.packageName.equalsIgnoreCase(getActivity().getPackageName())){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = context.getLayoutInflater();
		ViewHolder holder;

		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row view is first inflated.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item2, null);
			holder = new ViewHolder();
			holder.appName = (TextView)convertView.findViewById(R.id.textView1_name);
			holder.pkg =(TextView)convertView.findViewById(R.id.textView1_pkgName);		
			holder.status = (TextView)convertView.findViewById(R.id.textView1_status);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox1);
			holder.img = (ImageView)convertView.findViewById(R.id.imageView1_list);
			
			convertView.setTag(holder);
			

		}else{
		
			holder =(ViewHolder)convertView.getTag();
		}
		
		ApplicationInfo packageInfo = (ApplicationInfo) getItem(position);
		Drawable appIcon = pManager.getApplicationIcon(packageInfo);
		String appPkgName = packageInfo.packageName.toString();
		holder.checkBox.setTag(position);
		// The checkbox is first reset from mCheckStates and then forced on for locked packages.
		// This way a recycled row never keeps the checked state of the app it showed before.
		holder.checkBox.setChecked(mCheckStates.get(position, false));
		holder.img.setBackgroundDrawable(appIcon);
		holder.appName.setText("" + pManager.getApplicationLabel(packageInfo).toString());
		holder.pkg.setText("" + appPkgName);
		
		pkgNameList.add(appPkgName);
		
		//Checks whether package is locked or not
		if(lockedList.contains(appPkgName)){
			holder.status.setText("Locked");	
			holder.checkBox.setChecked(true);
		
		}else{
			holder.status.setText("Unlocked");	
		
		}

		
		return convertView;
	}

	
	private class ViewHolder {
		
		 ImageView img;
		 TextView status;
		 TextView appName;
		 TextView pkg;
		 CheckBox checkBox;
	}


	@Override
	public Filter getFilter(){
		
		// A single filter is created on first use and reused for every later search.
		if(mFilter == null){
			mFilter = new ItemsFilter();
		}
		return mFilter;
	}
	
	private class ItemsFilter extends Filter{

		@Override
		protected FilterResults performFiltering(final CharSequence prefix) {
			
			String filterString = prefix.toString().toLowerCase();
			FilterResults results = new FilterResults();
			final ArrayList<ApplicationInfo> FilteredList = new ArrayList<ApplicationInfo>();
			
			if(mItems == null){
				synchronized (mLock) {
					
				
				mItems = new ArrayList<ClipData.Item>();
				}
			}
			
			if(prefix == null || prefix.length() == 0){
				results.values = fullPackageList;
				results.count = fullPackageList.size();
				
			}else{
				for(int i = 0; i < fullPackageList.size(); i++){
					
					try {

				
					final ApplicationInfo data = fullPackageList.get(i);
					
					if(data.loadLabel(getActivity().getPackageManager()).toString().toLowerCase().contains(filterString)){
							  FilteredList.add(data);
					}
					
					}catch (Exception e) {
						
						Toast.makeText(getActivity(), "exception e" + e.toString(), Toast.LENGTH_SHORT).show();
					}
					
				}

				results.values = FilteredList;
				results.count = FilteredList.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// Only packageList is replaced, so fullPackageList stays whole and each new query
			// filters the full set again.
			packageList = (List<ApplicationInfo>)results.values;
			notifyDataSetChanged();
			
			
			notifyDataSetChanged();
			Log.d("filterss..", "count " + results.count);
		}
		
		
	}
	
}	


@Override
	public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);

	// Enables the options menu for this fragment
	
	setHasOptionsMenu(true);
	}

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
	inflater.inflate(R.menu.main, menu);
	super.onCreateOptionsMenu(menu, inflater);

	
	// The search field is the action view of the action_search item in R.menu.main.
	SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();

	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		
		@Override
		public boolean onQueryTextSubmit(String query) {

			// Returning false leaves submit handling to the SearchView's default behaviour.
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String newText) {
			
			if(newText !=null){
				// The list is filtered again on every text change, not only on submit.
				adapter.getFilter().filter(newText);
			}
			return false;
		}
	});


}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

	
	// No item is handled here, so every selection goes to the superclass.
	return super.onOptionsItemSelected(item);
}


}
