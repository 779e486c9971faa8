/*
 * Builds a context menu of four question topics plus cancel. When a topic is picked, it opens the
 * system chooser with an email draft to that topic's address and a fixed subject. Both methods are
 * static and share item ids 1 to 5, and each choice is logged through the top BaseFragment.
 */
package il.co.telvevan.mobile.android.childev;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import il.co.telvevan.Monitoringyourchilddevelopment.R;

public class ContactAction {

	
	public static void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// These item ids are the ones onContextItemSelected switches on, so the two methods must
		// stay in step.
		menu.add(0, 1, 1, R.string.q_and_a_fisiotherapy);
		menu.add(0, 2, 2, R.string.q_and_a_speech_therapist);
		menu.add(0, 3, 3, R.string.q_and_a_occupational_therapy);
		menu.add(0, 4, 4, R.string.q_and_a_family_health_care);
		menu.add(0, 5, 5, R.string.cancel);
	}

	public static boolean onContextItemSelected(MenuItem item, Context context) {
		
		// Assumes the context is a FragmentActivity; any other context makes this cast throw.
		BaseFragment baseFragment = BaseFragment.getTopBaseFragment((FragmentActivity) context);
		
		String emailAddress;
		switch (item.getItemId()) {
		case 1:
			emailAddress = "physio-team@mail.example";
			break;
		case 2:
			emailAddress = "speech-team@mail.example";
			break;
		case 3:
			emailAddress = "ot-team@mail.example";
			break;
		case 4:
			emailAddress = "nursing-team@mail.example";
			break;
		// Catches cancel (id 5) and any unknown id, logging it and returning without opening an
		// email.
		default:
			baseFragment.logEvent("שאל שאלה","ביטול");
			return true;
		}

		baseFragment.logEvent("שאל שאלה",item.getTitle().toString());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// This type limits the chooser to apps that handle message/rfc822 content.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { emailAddress });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.q_and_a_mail_subject));
		context.startActivity(Intent.createChooser(emailIntent,
				context.getText(R.string.menu_email_chooser)));

		// Returning true marks the item as handled.
		return true;
	}
}
