/*
 * Lets the user create or edit one child record (name, birth date, gender and picture) and save it
 * as the current child. setUser must be called before the view is built to edit an existing
 * record; otherwise onCreateFragmentView fills a new record with an empty name, a default picture,
 * male gender and the current time as creation date. The date picker and the picture result write
 * into that user object as they happen, while name and gender are copied from the views only on
 * save. checkHasInfo keeps saving disabled until a name of two or more characters and a date are
 * present. Saving stores the record through DataBaseHelper, makes it current, reloads the menu and
 * pops this fragment off the back stack.
 */
package il.co.telvevan.mobile.android.childev;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import il.co.telvevan.Monitoringyourchilddevelopment.R;
import il.co.telvevan.mobile.android.childev.CustomView.SwitchButton;
import il.co.telvevan.mobile.android.childev.DB.DataBaseHelper;
import il.co.telvevan.mobile.android.childev.DB.UserObj;
import il.co.telvevan.mobile.android.childev.util.DateUtil;
import il.co.telvevan.mobile.android.childev.util.FileUtil;
import il.co.telvevan.mobile.android.childev.util.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

public class ChildFragment extends BaseFragment {
	private final static String TAG = ChildFragment.class.getSimpleName();
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a gallery result.
	 */
	private final static int CAMERA_REQUEST = 1;
	private final static int FILE_REQUEST = 2;
	private TextView nameText;
	private TextView dateText;

	/**
	 * Record being edited; after onCreateFragmentView it is never null, since a new one is made
	 * when none was set.
	 */
	private UserObj user;
	Button saveButton;

	public ChildFragment() {
		super(R.string.child_title);
	}
	
	/**
	 * Must be called before the view is created; a user set later is not shown in the fields.
	 */
	public void setUser(UserObj user){
		this.user = user;
	}

	public View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "entered onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_child, container,
				false);

		// The default picture is encoded as PNG bytes so a new record holds its picture the same
		// way as a stored one, as a byte array read back through getImageBitmap.
		if (user==null) {
			user = new UserObj();
			user.setName("");

			Drawable d = getResources().getDrawable(R.drawable.default_image_for_children);
			// The cast assumes the drawable resource is a bitmap; any other drawable kind would
			// throw ClassCastException.
			Bitmap bmp = ((BitmapDrawable) d).getBitmap();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */,
					bos);

			user.setImage(bos.toByteArray());
			user.setGender(UserObj.Gender.MALE);
			user.setCreateDate(new Date());
		}

		nameText = ((TextView) rootView.findViewById(R.id.nameText));
		nameText.setText(user.getName());
		
		// The watcher is added after the name is filled in, so that setText does not call
		// checkHasInfo before saveButton has been found.
		nameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkHasInfo();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The keyboard action moves focus to the date field, whose focus listener then opens the
		// date picker; returning false leaves the default action handling in place as well.
		nameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				dateText.requestFocus();
				return false;
			}
		});
		nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("שם ילד");
			}
		});	
		
		((ImageView) rootView.findViewById(R.id.childImage)).setImageBitmap(user.getImageBitmap());

		dateText = ((TextView) rootView.findViewById(R.id.dateText));
		// A new record has no date, so the field stays empty and save stays disabled until a date
		// is picked.
		if (user.getDate()!=null) dateText.setText(childDateConvert(user.getDate()));
		// The picker opens on focus gain, not on click. After a date is picked or the picker is
		// cancelled, focus is cleared so that focusing the field again reopens it.
		dateText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					logEvent("גיל");

					Calendar dateCal = Calendar.getInstance();
					// With no stored date the picker opens on today.
					if (user.getDate()!=null) dateCal.setTime(user.getDate());

					int year = dateCal.get(Calendar.YEAR);
					int month = dateCal.get(Calendar.MONTH);
					int day = dateCal.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog datePicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								// Only year, month and day are replaced, so the stored date keeps
								// the current time of day; the month is zero-based, as the picker
								// delivers it.
								Calendar dateCal = Calendar.getInstance();
								dateCal.set(Calendar.YEAR, year); 
								dateCal.set(Calendar.MONTH, month); 
								dateCal.set(Calendar.DATE, day);
				                
				                user.setDate(dateCal.getTime());
				                dateText.setText(childDateConvert(user.getDate()));
								dateText.clearFocus();
								// A date is now set, so save becomes enabled if the name is long
								// enough.
								checkHasInfo();
							}
						}, year, month, day);
					datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dateText.clearFocus();
						}
					});
					
					// setMinDate and setMaxDate need API 11. The range runs from 30 months back to
					// now, so a child can be at most two and a half years old. The range starts at
					// the start of that day, so that a date picked on it stays inside.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						Calendar calendar = Calendar.getInstance();
						// Calendar.add moves the year back as needed, so 30 months before a day in
						// July lands in January two and a half years earlier.
						calendar.add(Calendar.MONTH, -30);
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
						datePicker.getDatePicker().setMaxDate(new Date().getTime());
					}
					datePicker.show();
				}
			}
		});

		final SwitchButton genderSwitch = ((SwitchButton) rootView.findViewById(R.id.genderSwitch));
		// Checked means male, so a stored female record shows the switch unchecked.
		genderSwitch.setChecked(user.getGender()==UserObj.Gender.MALE);
		genderSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
				logEvent("מין", isChecked ? "בן" : "בת");
			}
        });
		
		saveButton = ((Button) rootView.findViewById(R.id.saveButton));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("שמירה");
				
				// Name and gender are taken from the views only here; edits to them are lost if
				// the user leaves without saving.
				user.setName(nameText.getText().toString());
				user.setGender(genderSwitch.isChecked() ? UserObj.Gender.MALE : UserObj.Gender.FEMALE);
				DataBaseHelper.getInstance().createUser(user);
				// The saved record becomes the current child and the menu is reloaded so it
				// reflects that choice.
				DataBaseHelper.getInstance().setCurrentUser(user);
				getMainActivity().reloadMenu();

				// The keyboard is hidden before the fragment is popped so it does not stay open
				// over the previous screen.
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				if (getMainActivity().isFirst()) {
					getMainActivity().setPerformTest(true);
				}
				getMainActivity().getSupportFragmentManager().popBackStack();
			}
		});
		// Sets the initial button state: disabled for a new record, enabled for an edited one that
		// has a name of two or more characters and a date.
		checkHasInfo();

		ImageButton photoButton = (ImageButton) rootView
				.findViewById(R.id.photoButton);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("תמונה");
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(R.string.child_dialog_msg);

				dialog.setPositiveButton(R.string.child_dialog_camera, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								// With no output URI given, the camera app returns only a small
								// thumbnail in the "data" extra, which onActivityResult reads.
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(cameraIntent,CAMERA_REQUEST);
							}
						});

				dialog.setNegativeButton(R.string.child_dialog_gallery,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/*");
								startActivityForResult(intent, FILE_REQUEST);
							}
						});

				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}
		});

		// The notice appears only when no child is current yet, that is, when the first child is
		// being added.
		if (DataBaseHelper.getInstance().getCurrentUser() == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(R.string.child_notice);
			dialog.setPositiveButton(R.string.ok, null);
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}

		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results, and a picture that gives no bitmap, leave the stored picture
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap newBitmap = null;
		
			if (requestCode == CAMERA_REQUEST) {  
				// Camera result: the thumbnail bitmap from the "data" extra.
				newBitmap = (Bitmap) data.getExtras().get("data"); 

			} else if (requestCode == FILE_REQUEST) {

				Uri selectedImageUri = data.getData();
			    // Gallery result: the content URI is resolved to a file path and the image is
			    // decoded from it with 500 and 500 as size arguments.
			    String tempPath = FileUtil.getPath(selectedImageUri, getActivity());
	            newBitmap = ImageHelper.getImageFromFile(tempPath,500,500);
			}
			if (newBitmap == null)
				return;
		    
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos); 
			// The new picture lives only in the user object and is written to the database only
			// when save is pressed.
			user.setImage(bos.toByteArray());
			((ImageView) getView().findViewById(R.id.childImage)).setImageBitmap(newBitmap);
		} 
	}
	
	/**
	 * Turns a birth date into an age text by size of gap. Up to 7 days gives days, under 2 months
	 * gives weeks, up to 12 months gives months plus leftover days, and beyond that years plus
	 * leftover months. One is added to DateUtil.getDayDiff before the day checks. For example, a
	 * gap of 30 months goes to the years branch, and 30 % 12 = 6 leftover months are joined on
	 * with the number form.
	 */
	private String childDateConvert(Date date) {
		String dateStr;
		Date currentDate	= new Date(); 		
		int diffInDays		= DateUtil.getDayDiff(date, currentDate)+1;
		  
		if (diffInDays<=7) {
			dateStr = ageDay(diffInDays);
			
		} else {
			int diffInMonth	= DateUtil.getMonthDiff(date,currentDate);
			
			if (diffInMonth<2) {
				// Integer division truncates, so day counts 8 to 13 give 1 week and 14 to 20 give
				// 2 weeks.
				int diffInWeeks =  diffInDays/7;
				
				switch (diffInWeeks) {
				case 1 : dateStr = getResources().getString(R.string.age_week); break;
				case 2 : dateStr = getResources().getString(R.string.age_two_weeks); break;
				default: dateStr = getResources().getString(R.string.age_multiple_weeks, diffInWeeks);	
				}
				
			} else if (diffInMonth<=12) {
				int diffInDayInMonth = DateUtil.getMonthDayDiff(date,currentDate);
				
				if (diffInDayInMonth==0) dateStr = ageMonth(diffInMonth);
				else {
					// A second part of 1 or 2 is a word form and uses age_two_parts; larger counts
					// are numbers and use age_two_parts_numbers.
					if (diffInDayInMonth<3) dateStr = getResources().getString(R.string.age_two_parts,ageMonth(diffInMonth),ageDay(diffInDayInMonth));
					else dateStr = getResources().getString(R.string.age_two_parts_numbers,ageMonth(diffInMonth),ageDay(diffInDayInMonth));
				}
				
			} else {
				int diffInYear	= DateUtil.getYearDiff(date,currentDate);
				
				switch (diffInYear) {
				case 1 : dateStr = getResources().getString(R.string.age_year); break;
				case 2 : dateStr = getResources().getString(R.string.age_two_years); break;
				default: dateStr = getResources().getString(R.string.age_multiple_years, diffInYear);	
				}
				
				// Keeps the months left over after whole years, e.g. 14 becomes 2.
				diffInMonth = diffInMonth%12;
				
				if (diffInMonth>0) {
					if (diffInMonth<3) dateStr = getResources().getString(R.string.age_two_parts,dateStr,ageMonth(diffInMonth));
					else dateStr = getResources().getString(R.string.age_two_parts_numbers,dateStr,ageMonth(diffInMonth));
				}
			}    
		} 
		return(dateStr); 
	}
	
	/**
	 * Counts of 1 and 2 have their own strings; any other count is formatted into
	 * age_multiple_days.
	 */
	private String ageDay(int day) {
		String dateStr;
		
		switch (day) {
		case 1 : dateStr = getResources().getString(R.string.age_day); break;
		case 2 : dateStr = getResources().getString(R.string.age_two_days); break;
		default: dateStr = getResources().getString(R.string.age_multiple_days, day);	
		}
		
		return dateStr;
	}
	
	/**
	 * Same pattern as ageDay: 1 and 2 have their own strings, and other counts are formatted into
	 * age_multiple_month.
	 */
	private String ageMonth(int month) {
		String dateStr;
		
		switch (month) {
		case 1 : dateStr = getResources().getString(R.string.age_month); break;
		case 2 : dateStr = getResources().getString(R.string.age_two_month); break;
		default: dateStr = getResources().getString(R.string.age_multiple_month, month);	
		}
		
		return dateStr;
	}
	
	/**
	 * Called from the name watcher, after a date is picked, and once when the view is built;
	 * saveButton must already be assigned before each call.
	 */
	private void checkHasInfo(){
		if (nameText.getText().length()>=2 && dateText.getText().length()>0) {
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
		}
	}
}
