/*
 * Binds MemberInfo records to rows of a list, reusing recycled rows through a MemberHolder kept in
 * each row's tag. getView fills in the name, the city with a location icon, and either the
 * member's bitmap or a default avatar. It then hands the date-of-birth string to findAge, which
 * parses it as day-month-year and writes the age in completed years to the row's age view, or
 * blanks that view if parsing fails.
 */
package net.miterix.bloodline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.miterix.bloodline.modal.MemberInfo;
import net.miterix.bloodline.utils.IServicePath;

public class MemberAdapter extends ArrayAdapter<MemberInfo> implements IServicePath 
{
	private Context context;
	/**
	 * Holds the same list given to the superclass, so getView reads the same items the
	 * ArrayAdapter counts.
	 */
	private ArrayList<MemberInfo> list = null;

	public MemberAdapter(Context context, int resourceId,
			ArrayList<MemberInfo> memberList) {
		super(context, resourceId, memberList);
		this.context = context;
		this.list = memberList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		MemberHolder holder;
		// Only a newly inflated row gets a new holder; a recycled row gets back the holder stored
		// by setTag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.member_list_item, parent, false);
			holder = new MemberHolder();
			row.setTag(holder);
		} else {
			holder = (MemberHolder) row.getTag();
		}

		if(list!=null)
		{
			// Positions past the end of the list are skipped. With 3 items, position 3 fails the
			// test and the row is returned as inflated or recycled.
			if ((position + 1) <= list.size()) 
			{     
				MemberInfo mif = list.get(position);

				// The views are looked up again on every call, recycled rows included, so the
				// holder always points at this row's views.
				holder.txtName = (TextView) row.findViewById(R.id.editname);
				holder.txtAge=(TextView)row.findViewById(R.id.editage);
				holder.txtLocation = (TextView) row.findViewById(R.id.editlocation);
				holder.imageView=(ImageView)row.findViewById(R.id.imageView1);

				holder.txtName.setText(mif.getMemberName());
				// The leading space keeps the city text apart from the location drawable set on
				// the next line.
				holder.txtLocation.setText(" "+mif.getCity());
				holder.txtLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_loc, 0, 0, 0);
				
				// set Age..
				findAge(mif.getDob(),holder.txtAge);
				
				// Set Profile Pic
				if(mif.getEncodeimage()!=null)
					holder.imageView.setImageBitmap(mif.getEncodeimage());
				else
					holder.imageView.setImageResource(R.drawable.avtar);
			}
		}
		return row;
	}
	
	private void findAge(String date,TextView txtAge)
	{
		int years=0;
		try
		{
			System.out.println(" date is >> "+date);
			
			Date date1 = new SimpleDateFormat("dd-MM-yyyy").parse(date);
			
			Calendar dob = Calendar.getInstance();
			dob.setTime(date1);
			 
			Calendar today = Calendar.getInstance();
			 
			 // Counts whole years. For a birth in June and today in March, a year difference of 34
			 // drops to 33 because this year's birthday has not come yet.
			 years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
			 
			 if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
					 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))){
			  years--;  
			 }
			 txtAge.setText("Age : "+years);
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
			// Clearing the text stops a recycled row from keeping the previous member's age.
			txtAge.setText("");
		}
		
	}

	/**
	 * Caches a row's four views so they can travel with the row through its tag.
	 */
	static class MemberHolder {
		TextView txtName;
		TextView txtAge;
		TextView txtLocation;
		ImageView imageView;
	}
}
