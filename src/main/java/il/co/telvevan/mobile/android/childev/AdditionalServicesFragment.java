/*
 * Shows a fixed list of related services, each a title, an icon and a web or store link. One inner
 * adapter both feeds the list rows and handles taps, so a tap on row n reads entry n of the same
 * array that drew it. The tap logs the service title as an analytics label and hands the link to
 * whatever app opens ACTION_VIEW for it. The array's order is the order on screen.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;

public class AdditionalServicesFragment extends BaseFragment {
	public AdditionalServicesFragment() {
		super(R.string.additional_services_title);
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_additional_services, container, false);

		// The same instance is set below as both adapter and item-click listener, so the rows and
		// the clicks share one array.
		AdditionalServicesAdapter adapter = new AdditionalServicesAdapter();

		ListView listView = (ListView)rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		return rootView;
	}

	/**
	 * Row count is the array length and positions index straight into the array, so adding or
	 * reordering entries needs no other change.
	 */
	private class AdditionalServicesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		AdditionalServiceItem[] additionalServiceItems = new AdditionalServiceItem[] {
				// main health fund app
				new AdditionalServiceItem(R.string.additional_services_telvevan,
						"https://play.google.com/store/apps/details?id=telvevan.android",
						R.drawable.telvevan),				
				
				// mushlam
				new AdditionalServiceItem(R.string.additional_services_mushlam,
						"https://play.google.com/store/apps/details?id=com.mushlam.android",
						R.drawable.mushlam),
					
				// close to me
				new AdditionalServiceItem(R.string.additional_services_closetome,
						"https://info.healthfund.example/campaigns/leyadhabait/index.aspx",
						R.drawable.closetome),
					
				// online doctor
				new AdditionalServiceItem(R.string.additional_services_onlinedoctor,
						"http://telehealth.healthfund.example",
						R.drawable.onlinedoctor),
 
				// mashlima ALTERNATIVE_MEDICINE
				new AdditionalServiceItem(R.string.additional_services_mashlima,
						"http://www.complementary.healthfund.example/campaigns/2014/mashlima/nov14/desktop/index.php?ref=APP_CHILD&BID=13468&utm_source=HealthFundChildApp&utm_medium=ChildApp&utm_campaign=MashlimaMain",
						R.drawable.alternative_medicine),

				// 40 weeks
				new AdditionalServiceItem(R.string.additional_services_40weeks,
						"https://play.google.com/store/apps/details?id=com.totallypregnant.telvevan.android",
						R.drawable.fortyweeks),

				// scheduling without passport
				new AdditionalServiceItem(R.string.additional_services_shednopass,
						"https://e-services.healthfund.example/zimunetgreen/account/login?returnurl=%2fzimunetgreen",
						R.drawable.schednopass),

				new AdditionalServiceItem(R.string.additional_services_babyzone,
						"https://play.google.com/store/apps/details?id=com.babyFeedWatch",
						R.drawable.babyzone),

				new AdditionalServiceItem(R.string.additional_services_hamudi,
						"https://play.google.com/store/apps/details?id=air.com.telvevan.hamudi",
						R.drawable.superhamudi)
		};

		@Override
		public int getCount() {
			return additionalServiceItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View listItem, ViewGroup parent) {
			// A recycled row is reused and only a missing one is inflated. Either way the text and
			// image are set again below, because a recycled row still shows the entry it last
			// held.
			if (listItem == null) {
				// create list row
				LayoutInflater inflater = (LayoutInflater) AdditionalServicesFragment.this.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				// Inflated with a null parent, so it isn't attached here; the list adds it itself.
				listItem = inflater.inflate(R.layout.additional_service_item, null);
			}

			// data here
			AdditionalServiceItem additionalServiceItem = additionalServiceItems[position];

			// image and title
			TextView textView = (TextView)listItem.findViewById(R.id.textView);
			textView.setText(additionalServiceItem.title);
			ImageView imageView = (ImageView)listItem.findViewById(R.id.imageView);
			imageView.setImageDrawable(AdditionalServicesFragment.this.getResources().getDrawable(additionalServiceItem.image));

			return listItem;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AdditionalServiceItem additionalServiceItem = additionalServiceItems[position];
			
			// The title resource id is resolved to its text, so the logged label is the visible
			// service name, filed under the event name given here.
			AdditionalServicesFragment.this.logEvent("שרות", AdditionalServicesFragment.this.getString(additionalServiceItem.title));
			
			// Each link is passed on as it stands; which app opens it depends on the URI, for
			// example a store page or a web page.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(additionalServiceItem.link));
			startActivity(browserIntent);
		}
		
		/**
		 * Plain holder: title and image are resource ids, resolved to text and drawable only when
		 * a row is drawn or clicked.
		 */
		class AdditionalServiceItem {
			int title;
			String link;
			int image;
			
			public AdditionalServiceItem (int title, String link, int image) {
				this.title = title;
				this.link = link;
				this.image = image;
			}
		}
	}
}
