/*
 * Shows a help text describing the app's menu entries in a single TextView, and lets the user
 * switch its content by tapping one of three label views. onCreate fills it with the English text
 * in the default typeface. onClick replaces the text, its colour and its typeface according to
 * which label was tapped. The English label restores the default typeface. The txtguj and txthin
 * labels each load a font file from the app's assets on every tap and apply it before setting
 * their text. Back navigation returns to the Profiler screen through MainController, like the
 * other menu screens.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Help extends Activity  implements View.OnClickListener
{
	/**
	 * The only view whose content changes; every label click rewrites its text, colour and
	 * typeface together.
	 */
	TextView txt_help;
	/**
	 * Both values hold the last selection and are overwritten on each click. fontPath is only used
	 * right after it is set, to load the typeface.
	 */
	String text="",fontPath="";
	/**
	 * Null stands for the platform default typeface, which is what setTypeface(null) restores for
	 * the English text.
	 */
	Typeface tf=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.help);
	    // The root layout also sends clicks to onClick. Its id matches no case in the switch, so
	    // tapping the background leaves the text unchanged.
	    RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		txt_help=(TextView)findViewById(R.id.txtfild);
		TextView eng=(TextView)findViewById(R.id.txteng);
		TextView guj=(TextView)findViewById(R.id.txtguj);
		TextView hin=(TextView)findViewById(R.id.txthin);
		eng.setOnClickListener(this);
		guj.setOnClickListener(this);
		hin.setOnClickListener(this);
		eng.setClickable(true);
		txt_help.setTypeface(null);
		// Color.parseColor takes a "#RRGGBB" string. Each of the three texts has its own colour,
		// and every branch sets it again so the previous choice does not carry over.
		txt_help.setTextColor(Color.parseColor("#808000"));
		text="Menu\n\n"+"Home:\n"+"\u2022\tRedirect to Main screen from any screen of Application.\n"+"\n"+"Broadcast\n"+"\t\u2022\tThis function is only apply for Hospitals and authorised users\n"+
				"\n"+"Alert\n"+"\t\u2022\tList of message for Blood Donation sent by Hospitals or authorised user will be displayed here.\n"+
				"\n"+"Authorised user\n"+"\t\u2022\tlist of hospitals and authorised user list will be displayed here\n"+
				"\n"+"Donation History\n"+"\t\u2022\tUser can view his details of blood donation.\n"+
				"\n"+"Feedback\n"+"\t\u2022\tuser can sent message to system manager. \n"+
				"\n"+"Member list\n"+"\t\u2022\tTo view the member based on pincode and blood group.\n"+
				"\n"+"Settings\n"+"\t\u2022\tNormal setting of application.";
		txt_help.setText(text);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.txteng:
				// Clears any asset typeface set by an earlier tap on the other labels. Without
				// this, the English text would keep showing in that font.
				txt_help.setTypeface(null);
				txt_help.setTextColor(Color.parseColor("#808000"));
				text="Menu\n\n"+"Home:\n"+"\u2022\tRedirect to Main screen from any screen of Application.\n"+"\n"+"Broadcast\n"+"\t\u2022\tThis function is only apply for Hospitals and authorised users\n"+
						"\n"+"Alert\n"+"\t\u2022\tList of message for Blood Donation sent by Hospitals or authorised user will be displayed here.\n"+
						"\n"+"Authorised user\n"+"\t\u2022\tlist of hospitals and authorised user list will be displayed here\n"+
						"\n"+"Donation History\n"+"\t\u2022\tUser can view his details of blood donation.\n"+
						"\n"+"Feedback\n"+"\t\u2022\tuser can sent message to system manager. \n"+
						"\n"+"Member list\n"+"\t\u2022\tTo view the member based on pincode and blood group.\n"+
						"\n"+"Settings\n"+"\t\u2022\tNormal setting of application.";
				txt_help.setText(text);
				break;
			case R.id.txtguj:
				// The colour is set first, then the font is loaded, then the text is assigned. All
				// three happen in one click, so the view never shows the new text with the old
				// styling.
				txt_help.setTextColor(Color.parseColor("#DB7093"));
				fontPath="guj.ttf";
				text="\u00d1\u00e7K\u00d2 \u00d1\u00eb\u00cc\u00e7\u00f0\n\n-\t\u00da\u00ed\u00d1\n. \u00e1\u00ebp\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00d1\u00e2\u00ef \u00bd\u00d1\u00eb \u00c8\u00eb s\u00ae\u00e4\u00cc \u00e9\u00cd\u00d3\u00c9\u00e4 \u00da\u00ed\u00d1 \u00cd\u00eb\u00c2 \u00e9\u00cd\u00d3 \u00e1\u00e2\u00d5\u00d5\u00e2 \u00d1\u00e2\u00ef\u00c3\u00eb.\n\n-\t\u00cf\u00fd\u00ed\u00c5\u00bb\u00e2s\u00c3\n\t. \u00e1\u00ebp\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00d1\u00e2\u00ef \u00e1\u00e2 \u00cen\u00bb\u00d7\u00cc \u00da\u00eds\u00cd\u00e4\u00c3\u00d4 \u00c8\u00c9\u00e2 \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5J \u00d2\u00e7\u00c1\u00d3 \u00d1\u00e2\u00c3\u00eb \u00d3\u00e2\u00bc\u00d5\u00e2\u00d1\u00e2\u00ef \u00e1\u00e2\u00d5\u00eb\u00d4 \u00c0\u00eb.\n\n-\t\u00e1\u00eb\u00d4\u00c3\u00f4\n\t. b\u00d4\u00c5 \u00c5\u00ed\u00cc\u00eb\u00d7\u00cc \u00d1\u00e2\u00ef\u00c3\u00eb \u00e1\u00e2\u00d5\u00eb\u00d4 \u00d1\u00eb\u00d6\u00eb\u00c2 \u00c5\u00e4\u00d6p\u00d4\u00eb\u00d2 \u00bb\u00d3\u00d5\u00e2 \u00d1\u00e2\u00ef\u00c3\u00eb. \n\n-\t \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5J \u00d2\u00e7\u00c1\u00d3\n\t. \u00d6\u00e4s\u00c3\u00d1 \u00a8\u00e2\u00d3\u00e2 \u00cc\u00e3k\u00bb \u00bb\u00d3\u00d5\u00e2\u00d1\u00e2\u00ef \u00e1\u00e2\u00d5\u00eb\u00d4 \u00da\u00eds\u00cd\u00e4\u00c3\u00d4 \u00c8\u00c9\u00e2 \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5\u00c2 \u00d2\u00e7\u00c2\u00d3\u00cc\u00e4 \u00d2\u00e2\u00ca\u00e4.\n\n-\t\u00c5\u00ed\u00cc\u00eb\u00d7\u00cc \u00da\u00e4s\u00c3\u00f7\u00e4\n\t. \u00d2\u00e7\u00c2\u00d3 \u00a8\u00e2\u00d3\u00e2 \u00bb\u00d3\u00d5\u00e2\u00d1\u00e2\u00ef \u00e1\u00e2\u00d5\u00eb\u00d4 \u00cfl\u00c5 \u00c5\u00ed\u00cc\u00eb\u00d7\u00cc\u00cc\u00ed \u00d3\u00eb\u00bb\u00ed\u00c5\u00f4\u00cc\u00e4 \u00d1\u00e2\u00da\u00e4\u00c8\u00e4.\n\n-\t\u00ce\u00e4\u00c5\u00cf\u00eb\u00bb\n\t. \u00e1\u00e2\u00cd\u00cc\u00e2 \u00d6\u00e7\u00bf\u00cc\u00ed \u00e3\u00d6s\u00c3\u00d1 \u00d1\u00eb\u00cc\u00eb\u00c1\u00d3\u00cc\u00eb \u00d1\u00ed\u00bb\u00d4\u00e2\u00d5\u00d5\u00e2 \u00d1\u00e2\u00c3\u00eb.\n\n-\t\u00d1\u00ebm\u00cf\u00d3 \u00d4\u00e4s\u00c3\n\t. \u00cd\u00e4\u00cc\u00bb\u00ed\u00c5 \u00e1\u00cc\u00eb b\u00d4\u00c5 \u00bd\u00e7\u00fd\u00cd \u00cd\u00fd\u00d1\u00e2\u00c7\u00eb \u00d2\u00e7\u00c2\u00d3\u00cc\u00e4 \u00d2\u00e2\u00ca\u00e4 \u00c1\u00ed\u00d5\u00e2 \u00d1\u00e2\u00c3\u00eb.\n\n-\t\u00d6\u00eb\u00c3\u00ef\u00e4\u00ef\u00bd\n\t. \u00e1p\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00d1\u00e2\u00ef \u00d6\u00e2\u00d1\u00e2n\u00d2 \u00d6\u00eb\u00c3\u00e4\u00ef\u00bd \u00bb\u00d3\u00e2\u00d5\u00e2 \u00d1\u00e2\u00c3\u00eb";
				// Typeface.createFromAsset reads the file from the app's assets folder. It is not
				// cached here, so the file is loaded again on every tap of this label.
				tf=Typeface.createFromAsset(getAssets(), fontPath);
				// The typeface is applied before setText, so the string is drawn with the font
				// from fontPath rather than the default one.
				txt_help.setTypeface(tf);
				txt_help.setText(text);
				break;
			case R.id.txthin:
				// Same sequence as the txtguj case, with its own colour and the asset file named
				// in fontPath.
				txt_help.setTextColor(Color.parseColor("#6A5ACD"));
				fontPath="hin.ttf";
				text="\u00d1\u00e7K\u00d2 \u00d1\u00eb\u00cc\u00e7\u00f0\n\n-\t\u00da\u00ed\u00d1\n. \u00e1p\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00d1\u00eb\u00ef \u00bb\u00ed\u00e5 \u00d0\u00e4 s\u00ae\u00e4\u00cc \u00e9\u00cd\u00d3\u00d6\u00eb \u00da\u00ed\u00d1 \u00cd\u00eb\u00c2 \u00e9\u00cd\u00d3 \u00c1\u00e2\u00e2\u00cc\u00eb \u00bb\u00eb \u00d4\u00e4\u00d2\u00eb\u00eb.\n\n-\t\u00cf\u00fd\u00ed\u00c5\u00bb\u00e2s\u00c3\n\t. \u00e1p\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00d1\u00eb \u00d2\u00da \u00cen\u00bb\u00d7\u00cc \u00da\u00eds\u00cd\u00e4\u00c3\u00d4 \u00e1\u00ee\u00d3 \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5J \u00d2\u00e7\u00c1\u00d3 \u00bb\u00eb \u00d4\u00e4\u00d2\u00eb \u00d3\u00e2\u00bc\u00e2 \u00bd\u00d2\u00e2 \u00da\u00eb.\n\n-\t\u00e1\u00eb\u00d4\u00c3\u00f4\n\t. b\u00d4\u00c5 \u00c5\u00ed\u00cc\u00eb\u00d7\u00cc \u00bb\u00eb \u00d4\u00e4\u00d2\u00eb \u00e1\u00e2# \u00bd\u00d2\u00eb \u00d1\u00eb\u00d6\u00eb\u00c2 \u00c5\u00e4\u00d6p\u00d4\u00eb\u00d2 \u00bb\u00d3\u00d5\u00e2\u00cc\u00eb \u00bb\u00eb \u00d4\u00e4#. \n\n-\t \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5\u00c2 \u00d2\u00e7\u00c1\u00d3\n\t. \u00d6\u00e4s\u00c3\u00d1 \u00bb\u00eb \u00a8\u00e2\u00d3\u00e2 \u00cc\u00e4\u00d3\u00cb\u00e2\u00d3\u00e4 \u00e3\u00bb\u00d2\u00eb \u00bd\u00d2\u00eb \u00da\u00eds\u00cd\u00e4\u00c3\u00d4 \u00e1\u00ee\u00d3 \u00e1\u00ed\u00c9\u00ed\u00d3\u00e2\u00e5\u00c2 \u00d2\u00e7\u00c2\u00d3 \u00bb\u00e4 \u00d4\u00e4s\u00c3.\n\n-\t\u00c5\u00ed\u00cc\u00eb\u00d7\u00cc \u00da\u00e4s\u00c3\u00f7\u00e4\n\t. \u00d2\u00e7\u00c2\u00d3 \u00bb\u00eb \u00a8\u00e2\u00d3\u00e2 \u00bb\u00e4\u00d2\u00eb \u00bd\u00d2\u00eb \u00cfl\u00c5 \u00c5\u00ed\u00cc\u00eb\u00d7\u00cc \u00bb\u00e2 \u00d3\u00eb\u00bb\u00ed\u00c5\u00f4 \u00c5\u00e4\u00d6p\u00d4#.\n\n-\t\u00ce\u00e4\u00c5\u00cf\u00eb\u00bb\n\t. \u00e1\u00e2\u00cd\u00bb\u00eb \u00e1\u00e3\u00d0\u00cd\u00fd\u00e2\u00d2 \u00e3\u00d6s\u00c3\u00d1 \u00d1\u00eb\u00cc\u00eb\u00c1\u00d3\u00bb\u00ed \u00d0\u00eb\u00c1\u00cc\u00eb \u00bb\u00eb \u00d4\u00e4\u00d2\u00eb\u00eb.\n\n-\t\u00d1\u00ebm\u00cf\u00d3 \u00d4\u00e4s\u00c3\n\t. \u00cd\u00e4\u00cc\u00bb\u00ed\u00c5 \u00e1\u00ed\u00d3 b\u00d4\u00c5 \u00bd\u00e7\u00fd\u00cd \u00e1\u00e2\u00cb\u00e2\u00d3\u00e4\u00c8 \u00d2\u00e7\u00c2\u00d3 \u00ca\u00eb\u00bc\u00cc\u00eb \u00bb\u00eb \u00d4\u00e4\u00d2\u00eb.\n\n-\t\u00d6\u00eb\u00c3\u00ef\u00e4\u00ef\u00bd\n\t. \u00e1p\u00d4\u00e4\u00bb\u00eb\u00d7\u00cc \u00bb\u00eb \u00d6\u00e2\u00d1\u00e2n\u00d2 \u00d6\u00eb\u00c3\u00e4\u00ef\u00bd \u00bb\u00eb \u00d4\u00e4#.";

				// Reloaded on every tap, as in the txtguj case. The two labels use separate files,
				// and switching between them always replaces the typeface.
				tf=Typeface.createFromAsset(getAssets(), fontPath);
				txt_help.setTypeface(tf);
				txt_help.setText(text);
				break;
		}//End switch
	}//End onClick
	@Override
	public void onBackPressed() 
	{	
		// Does not call super, so the activity is not finished here. MainController opens the
		// Profiler screen, and the menu row index is reset to 0 and the adapter refreshed so the
		// menu highlight matches.
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition=0;
		MainController.adapter.notifyDataSetChanged();
	}

}//END Help
