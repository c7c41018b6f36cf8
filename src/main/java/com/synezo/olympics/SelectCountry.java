/*
 * Lets the user pick a country from countries_array and hands its list index back to the activity
 * that started this one. onCreate fills the list, then scans the same array once to record, for
 * thirteen initial letters (a, c, e and so on up to y), the index of the first country starting
 * with that letter. Thirteen two-letter buttons then scroll the list to those indexes in onClick.
 * Tapping a country returns RESULT_OK with the index in the "position" extra and finishes, and a
 * Flurry session spans onStart to onStop.
 */
package com.synezo.olympics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

public class SelectCountry extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Each field holds the index of the first country for its button's first letter. A letter with
	 * no matching country leaves its field at 0, so that button scrolls to the top of the list.
	 */
	int positionA;
	int positionC;
	int positionE;
	int positionG;
	int positionI;
	int positionK;
	int positionM;
	int positionO;
	int positionQ;
	int positionS;
	int positionU;
	int positionW;
	int positionY;
	
	ListView listOfCountries;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcountry);
        // The adapter and the scan below read the same countries_array, so the indexes the scan
        // records match the list positions.
        ArrayAdapter<CharSequence> adapterCountries = ArrayAdapter.createFromResource(this, R.array.countries_array, android.R.layout.simple_list_item_1);
        listOfCountries = (ListView)findViewById(R.id.listCountrySelect);
        listOfCountries.setAdapter(adapterCountries);
        listOfCountries.setOnItemClickListener(this);
        
        String[] countryNames = getResources().getStringArray(R.array.countries_array);
        int count = 0;
        for (String country: countryNames){
        	
        	// Only the first character is checked, lowercased. Countries that start with the
        	// second letter of a pair get no index of their own, so a pair's button lands on the
        	// first country of its first letter. An empty entry would throw
        	// StringIndexOutOfBoundsException here.
        	switch (Character.toLowerCase(country.charAt(0))) {
			case 'a':
				// Later matches are ignored once the field is nonzero. For Belgium, Chad and
				// Chile, positionC becomes 1, and Chile at index 2 leaves it unchanged.
				if(positionA == 0)
					positionA = count;
				break;
			case 'c':
				if(positionC == 0)
					positionC = count;
				break;
			case 'e':
				if(positionE == 0)
					positionE = count;
				break;
			case 'g':
				if(positionG == 0)
					positionG = count;
				break;
			case 'i':
				if(positionI == 0)
					positionI = count;
				break;
			case 'k':
				if(positionK == 0)
					positionK = count;
				break;
			case 'm':
				if(positionM == 0)
					positionM = count;
				break;
			case 'o':
				if(positionO == 0)
					positionO = count;
				break;
			case 'q':
				if(positionQ == 0)
					positionQ = count;
				break;
			case 's':
				if(positionS == 0)
					positionS = count;
				break;
			case 'u':
				if(positionU == 0)
					positionU = count;
				break;
			case 'w':
				if(positionW == 0)
					positionW = count;
				break;
			case 'y':
				if(positionY == 0)
					positionY = count;
				break;

			default:
				break;
			}
        	// count advances for every entry, matched or not, so it always equals the entry's
        	// position in the list.
        	count++;
        }
        //create handles to the buttons
        Button btnAB = (Button) findViewById(R.id.buttonab);
        Button btnCD = (Button) findViewById(R.id.buttoncd);
        Button btnEF = (Button) findViewById(R.id.buttonef);
        Button btnGH = (Button) findViewById(R.id.buttongh);
        Button btnIJ = (Button) findViewById(R.id.buttonij);
        Button btnKL = (Button) findViewById(R.id.buttonkl);
        Button btnMN = (Button) findViewById(R.id.buttonmn);
        Button btnOP = (Button) findViewById(R.id.buttonop);
        Button btnQR = (Button) findViewById(R.id.buttonqr);
        Button btnST = (Button) findViewById(R.id.buttonst);
        Button btnUV = (Button) findViewById(R.id.buttonuv);
        Button btnWX = (Button) findViewById(R.id.buttonwx);
        Button btnYZ = (Button) findViewById(R.id.buttonyz);
        //listen for clicks on the buttons
        btnAB.setOnClickListener(this);
        btnCD.setOnClickListener(this);
        btnEF.setOnClickListener(this);
        btnGH.setOnClickListener(this);
        btnIJ.setOnClickListener(this);
        btnKL.setOnClickListener(this);
        btnMN.setOnClickListener(this);
        btnOP.setOnClickListener(this);
        btnQR.setOnClickListener(this);
        btnST.setOnClickListener(this);
        btnUV.setOnClickListener(this);
        btnWX.setOnClickListener(this);
        btnYZ.setOnClickListener(this);
    }
    @Override
	public void onClick(View v) {
		// Each button id maps to the field recorded for its first letter, and setSelection scrolls
		// the list to that position.
		switch (v.getId()){
		
		case R.id.buttonab: 
			listOfCountries.setSelection(positionA);
			break;
		case R.id.buttoncd:
			listOfCountries.setSelection(positionC);
			break;
		case R.id.buttonef:
			listOfCountries.setSelection(positionE);
			break;
		case R.id.buttongh:
			listOfCountries.setSelection(positionG);
			break;
		case R.id.buttonij:
			listOfCountries.setSelection(positionI);
			break;
		case R.id.buttonkl:
			listOfCountries.setSelection(positionK);
			break;
		case R.id.buttonmn:
			listOfCountries.setSelection(positionM);
			break;
		case R.id.buttonop:
			listOfCountries.setSelection(positionO);
			break;
		case R.id.buttonqr:
			listOfCountries.setSelection(positionQ);
			break;
		case R.id.buttonst:
			listOfCountries.setSelection(positionS);
			break;
		case R.id.buttonuv:
			listOfCountries.setSelection(positionU);
			break;
		case R.id.buttonwx:
			listOfCountries.setSelection(positionW);
			break;
		case R.id.buttonyz:
			listOfCountries.setSelection(positionY);
			break;
		}
	}
    //FLurry Methods
  	@Override
  	protected void onStop(){
  		super.onStop();
  		FlurryAgent.onEndSession(this);
  	}
  	@Override
  	protected void onStart(){
  		super.onStart();
  		// The session opened here is closed in onStop.
  		FlurryAgent.onStartSession( this,"YOUR_FLURRY_API_KEY");
  	}
  	//end of Flurry methods
	/**
	 * returns the position of the selected item to the calling activity
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos is the index in countries_array because the adapter shows that array in order. The
		// caller reads it from the "position" int extra once finish returns control to it.
		Intent returnPositionIntent= new Intent();
		returnPositionIntent.putExtra("position", pos);
		setResult(RESULT_OK, returnPositionIntent);
		finish();
			
	}
    
}
