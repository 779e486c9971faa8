/*
 * Builds the settings screen, tying two switches and a time field to settings kept through the
 * DataBaseHelper singleton, plus an about button. Each control is loaded with its stored value
 * when the view is created, and each user change writes the new value back and logs an event. The
 * time field can't be typed into: tapping it opens a 24-hour TimePickerDialog seeded from the
 * stored "HH:MM" string, and the picked time is saved and shown. The about button asks the main
 * activity to swap in AboutFragment.
 */
package il.co.telvevan.mobile.android.childev;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.SwitchButton;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;

import java.util.Locale;

public class SettingsFragment extends BaseFragment {
    public SettingsFragment() {
        super(R.string.settings_title);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        SwitchButton notificationSwitch = (SwitchButton)rootView.findViewById(R.id.notificationSwitch);
        // The stored state is applied before the listener is attached, so loading it neither logs
        // an event nor writes the setting back.
        notificationSwitch.setChecked(DataBaseHelper.getInstance().getSettingBoolean("notifications"));
        notificationSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                logEvent("\u05dc\u05e2\u05d3\u05db\u05df \u05d0\u05d5\u05ea\u05d9", isChecked ? "\u05dc\u05d0" : "\u05db\u05df");
                DataBaseHelper.getInstance().setSetting("notifications", isChecked);
            }
        });
        final EditText notificationTimeText = (EditText)rootView.findViewById(R.id.notificationTimeText);
        // With no key listener the field takes no typed input, so its text changes only through
        // setText, here and in the picker callback.
        notificationTimeText.setKeyListener(null);
        String time = DataBaseHelper.getInstance().getSetting("notificationTime");
        notificationTimeText.setText(time);
        notificationTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("\u05d6\u05de\u05df \u05e2\u05d3\u05db\u05d5\u05df");
                // The setting is read again at click time rather than reusing the value from view
                // creation, so the picker opens on the last saved time.
                String time = DataBaseHelper.getInstance()
                        .getSetting("notificationTime");
                // Expects the stored value as "HH:MM": the first two characters are the hour and
                // everything after index 3 is the minute, so "07:30" gives 7 and 30.
                int hour = Integer.valueOf(time.substring(0, 2));
                int minute = Integer.valueOf(time.substring(3));
                // The final true selects the 24-hour picker, which matches the two-digit hour
                // format being parsed and saved.
                TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Locale.US with %02d keeps the saved string in the zero-padded form the
                        // click handler parses, so 9 and 5 become "09:05" rather than "9:5".
                        String time = String.format(Locale.US, "%02d:%02d", hour, minute);
                        DataBaseHelper.getInstance().setSetting(
                                "notificationTime", time);
                        // setText also fires the watcher below, which saves the same string a
                        // second time.
                        notificationTimeText.setText(time);
                    }
                    }, hour, minute, true);
                timePicker.show();
            }
        });
        // Added after the initial setText, so loading the stored time doesn't write it back; any
        // later change to the text is saved as-is.
        notificationTimeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DataBaseHelper.getInstance().setSetting("notificationTime", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        SwitchButton notificationSoundSwitch = (SwitchButton)rootView.findViewById(R.id.notificationSoundSwitch);
        notificationSoundSwitch.setChecked(DataBaseHelper.getInstance().getSettingBoolean("notificationSound"));
        notificationSoundSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                logEvent("\u05e6\u05dc\u05d9\u05dc \u05e2\u05d3\u05db\u05d5\u05df", isChecked ? "\u05dc\u05d0" : "\u05db\u05df");
                DataBaseHelper.getInstance().setSetting("notificationSound", isChecked);
            }
        });

        rootView.findViewById(R.id.aboutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("\u05d0\u05d5\u05d3\u05d5\u05ea");
                // The main activity replaces this fragment with the about screen.
                getMainActivity().setFragment(new AboutFragment());
            }

        });

        return rootView;
    }
}
