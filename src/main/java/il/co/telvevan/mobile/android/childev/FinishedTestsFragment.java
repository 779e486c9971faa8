/*
 * Shows the end screen after the tests for the current user: the child's picture and a subtitle
 * built from the name in the male or female string form. Its buttons open the growth diary or the
 * questions and answers fragment, show a contact context menu for specialists, open a reading page
 * in the browser, or pop all fragments to finish. When the main activity's specialist flag is set,
 * the flag is cleared and a dialog offering an online appointment is shown. As a result, each
 * setting of the flag produces one dialog.
 */
package il.co.telvevan.mobile.android.childev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;

public class FinishedTestsFragment extends BaseFragment {

    public FinishedTestsFragment() {
        super(R.string.finished_test_title);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_finished_tests, container, false);

        // Get current user
        UserObj user = DataBaseHelper.getInstance().getCurrentUser();

        // Set user image
        ((ImageView) rootView.findViewById(R.id.childImage)).setImageBitmap(user.getImageBitmap());

        // Calculate sub title
        String subTitle;
        // Any gender value other than MALE uses the female form.
        if (user.getGender() == UserObj.Gender.MALE)
            subTitle = getString(R.string.finished_test_sub_title_male, user.getName());
        else
            subTitle = getString(R.string.finished_test_sub_title_female, user.getName());
        ((TextView)rootView.findViewById(R.id.subTitleText)).setText(subTitle);


        Button finishedGrowth = (Button) rootView.findViewById(R.id.finishedGrowth);
        finishedGrowth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("לצפות ביומן התפתחות");
                // A new fragment is built on each click and handed to the main activity to show.
                GrowthDiaryFragment fragment = new GrowthDiaryFragment();
                getMainActivity().setFragment(fragment);
            }
        });


        Button finishedSpecialist = (Button) rootView.findViewById(R.id.finishedSpecialist);
        // Registering the button lets the click below open its context menu, whose items come from
        // ContactAction.
        registerForContextMenu(finishedSpecialist);
        finishedSpecialist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("להתייעץ עם מומחים");
                view.showContextMenu();
            }
        });

        Button finishedQAndA = (Button) rootView.findViewById(R.id.finishedQAndA);
        finishedQAndA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("לצפות בשאלות ותשובות");
                QAndAFragment fragment = new QAndAFragment();
                getMainActivity().setFragment(fragment);
            }
        });

        Button finishedRead = (Button) rootView.findViewById(R.id.finishedRead);
        finishedRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("לקרוא על...");
                // Opens a fixed web page with ACTION_VIEW, which hands it to whatever app handles
                // web links.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.health-provider.example/he/your_health/kids/baby/Documents/child_development.html"));
                startActivity(i);
            }
        });


        Button finishedButton = (Button) rootView.findViewById(R.id.finishedButton);
        finishedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("סיום");
                getMainActivity().popAllFragments();
            }
        });

        // The flag is reset before the dialog is built, so recreating the view doesn't show the
        // dialog again.
        if (this.getMainActivity().isSpecialistRef()) {
            this.getMainActivity().setSpecialistRef(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.specialist_title);
            builder.setMessage(R.string.specialist_message);
            builder.setPositiveButton(R.string.specialist_appointment, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://e-services.health-provider.example/OnlineDoctorsQuickOrder/General/login.aspx"));
                    startActivity(i);
                }
            });
            // The cancel button only closes the dialog.
            builder.setNegativeButton(R.string.specialist_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }


        return rootView;
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the specialist button adds items here; other views get nothing beyond what the
        // superclass adds.
        if (v.getId()==R.id.finishedSpecialist) {
            ContactAction.onCreateContextMenu(menu, v, menuInfo);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every selection is passed to ContactAction along with the hosting activity, and its
        // return value tells the framework whether the item was handled.
        return  ContactAction.onContextItemSelected(item, getActivity());
    }


}
