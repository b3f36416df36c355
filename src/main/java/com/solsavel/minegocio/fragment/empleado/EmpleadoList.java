/*
 * Shows the employee list in a grid, lets the user add an employee by hand or by importing a phone
 * contact, and opens a detail screen when a row is tapped. Loading runs in the ThreadBackground
 * task: onPreExecute shows the shared progress dialog and stores itself in task, doInBackground
 * reads through the EmpleadoController, and onPostExecute hands the result to the Adaptador and
 * updates the empty view and title. onCreateView must run before onViewCreated, because the
 * controller, dialog and action bar it sets up are used by every load. The first load also purges
 * old records; later reloads after a save or a returned detail screen only read.
 */
package com.solsavel.minegocio.fragment.empleado;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Empleado;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionFactory;
import unnamed.ViewHelper;

public class EmpleadoList extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	public GridView gridView;
	public TextView emptyView;
	
	public ActionBar actionBar;
	public EmpleadoController controller;
	public ProgressDialog progressDialog;
	/**
	 * Latest load task, set in its onPreExecute so onDestroyView can cancel whichever load is
	 * running.
	 */
	private ThreadBackground task;
	public Activity activity;
	
	
	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		try
		{
		 	// Kept because the fragment uses it for contexts, the content resolver and
		 	// transitions; onCreateView further casts it to Main.
		 	this.activity = (Activity) context;
		}
		catch (ClassCastException e)
		{
			CollectionFactory.throwClassCastException();
		}
	}
	
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the detached fragment holds no reference to the activity.
		this.activity = null;
	}
	
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cancelling with false lets a running doInBackground finish, but AsyncTask then skips
		// onPostExecute, so no views that are being torn down get touched.
		if(task != null) task.cancel(false);
		progressDialog.dismiss();
	}
	
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		// The title set here is replaced with one that includes a count once the first load
		// finishes.
		actionBar = ((Main) activity).getSupportActionBar();
		if(actionBar != null)
			actionBar.setTitle(R.string.label_list_empleados);
		
		//controladores
		controller = new EmpleadoController(activity);
		
		//progress bar
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.app_update_working));
		// The dialog can't be dismissed by the user. It closes only in onPostExecute (or
		// onDestroyView), which stops a second load from starting on top of the first.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return inflater.inflate(R.layout.frag_empleados_list, container, false);
	}
	
	
	@Override
	public void onViewCreated(@NonNull View v, Bundle savedInstanceState)
	{
		gridView = v.findViewById(R.id.list);
		gridView.setAdapter(new Adaptador());
		gridView.setOnItemClickListener(this);
		
		emptyView = v.findViewById(R.id.txtEmpty);
		
		View addView = v.findViewById(R.id.lyView);
		addView.setOnClickListener(this);
		
		// The int constructor turns on the purge of old records, so only this first load deletes
		// anything; every later reload uses the no-argument constructor.
		new ThreadBackground(0).execute();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		Intent intent = new Intent(getActivity(), Details.class);
		// The extras and request code 5 tie this screen to the reload branch in onActivityResult.
		intent.putExtra("fragment", 28);
		intent.putExtra("empleado", (Empleado) adapterView.getAdapter().getItem(position));
		
		startActivityForResult(intent, 5, null);
		activity.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lyView:
				// Created here so the button listener below can dismiss the same dialog after a
				// save or before opening the contact picker.
				AlertDialog dlgBuilder = new AlertDialog.Builder(activity).create();
				
				View viewDlg = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_empleado, null, false);
				
				final EditText nombre = viewDlg.findViewById(R.id.edt1);
				final EditText apellido = viewDlg.findViewById(R.id.edt2);
				final EditText salario = viewDlg.findViewById(R.id.edt3);
				final EditText telefono = viewDlg.findViewById(R.id.edt4);
				final EditText email = viewDlg.findViewById(R.id.edt5);
				final EditText info = viewDlg.findViewById(R.id.edt6);
				final TextView simbolo = viewDlg.findViewById(R.id.simbolo);
				
				simbolo.setText(AppConfig.getSimboloMoneda(activity));
				
				View.OnClickListener listener = new View.OnClickListener()
				{
					@Override
					public void onClick(View p1)
					{
						
						if(p1.getId() == R.id.btnOk)
						{
							// The first name is the only required field; a blank one stops here
							// and nothing is saved.
							if(ValidarInput.isBlank(nombre.getText().toString().trim()))
							{
								Toast.makeText(getActivity(), R.string.toast_empty_first_name, Toast.LENGTH_SHORT)
								.show();
								return;
							}
							// Name fields are upper-cased, trimmed and normalized. Salary becomes
							// null unless ValidarInput.isFloat accepts the text, for example
							// "1500.5" gives 1500.5f and "abc" gives null.
							Empleado empleado = new Empleado(
							-1, ReglasDeValidacion.normalizarTexto(nombre.getText().toString().toUpperCase().trim()),
							ReglasDeValidacion.normalizarTexto(apellido.getText().toString().toUpperCase().trim()),
							ValidarInput.isFloat(
							salario.getText().toString()) ? Float.parseFloat(salario.getText().toString()): null,
							ViewHelper.getTrimmedText(telefono), ViewHelper.getTrimmedText(email), ViewHelper.getTrimmedText(info));
							
							// On success the dialog closes and a plain reload runs; on failure the
							// dialog stays open with its input intact.
							if(empleado.save(activity))
							{
								dlgBuilder.dismiss();
								Toast.makeText(getActivity(), R.string.toast_ok, Toast.LENGTH_SHORT).show();
								new ThreadBackground().execute();
							}
							else
								Toast.makeText(getActivity(), R.string.toast_error, Toast.LENGTH_SHORT)
								.show();
						}
						else if(p1.getId() == R.id.btnContactAdd)
						{
							// The dialog is closed before the permission request or picker, so
							// request code 7 picks up the flow in onRequestPermissionsResult or
							// onActivityResult.
							dlgBuilder.dismiss();
							if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED)
							{
								requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 7);
							}
							else
								startContactPicker();
						}
					}
				};
				
				viewDlg.findViewById(R.id.btnOk).setOnClickListener(listener);
				viewDlg.findViewById(R.id.btnContactAdd).setOnClickListener(listener);
				
				dlgBuilder.setView(viewDlg);
				dlgBuilder.show();
				break;
		}
	}
	
	
	public void startContactPicker()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// Without an app that handles the pick intent, startActivityForResult would throw, so that
		// case shows the same error toast up front.
		if(intent.resolveActivity(activity.getPackageManager()) != null)
		{
			try
			{
				startActivityForResult(intent, 7);
			}
			catch (Exception ex)
			{
				Toast.makeText(getActivity(), R.string.toast_contact_add_error, Toast.LENGTH_SHORT).show();
				ex.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(getActivity(), R.string.toast_contact_add_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == 5)
			{
				
				// A showing dialog means a load is already running, and that load will pick up the
				// changes, so a second one isn't started.
				if(!progressDialog.isShowing())
					new ThreadBackground().execute();
			}
			else if(requestCode == 7 && data != null)
			{
				Uri uri = data.getData();
				if(uri != null)
				{
					Cursor cursorContact = activity.getContentResolver().query(uri, null, null, null, null);
					
					String contactName = null;
					String contactId = null;
					String hasPhoneNumber = null;
					
					// Only the first row of the picked contact is read; an empty cursor leaves the
					// name null, and nothing is saved.
					if(cursorContact != null && cursorContact.moveToFirst())
					{
						contactId = cursorContact.getString(cursorContact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						hasPhoneNumber = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						contactName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					}
					if(cursorContact != null)
						cursorContact.close();
					
					if(contactName != null && !contactName.isEmpty())
					{
						
						String contactPhoneNumber = "";
						String contactEmail = "";
						
						// The phone table is queried only when the contact reports a number. Only
						// the first phone and the first email found are used.
						if(hasPhoneNumber != null && hasPhoneNumber.equalsIgnoreCase("1"))
						{
							Cursor curPhones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
							if(curPhones != null && curPhones.moveToFirst())
								contactPhoneNumber = curPhones.getString(0);
							if(curPhones != null)
								curPhones.close();
						}
						
						//obtener correo electronico
						Cursor curEmail = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
						
						if(curEmail != null && curEmail.moveToFirst())
							contactEmail = curEmail.getString(0);
						if(curEmail != null)
							curEmail.close();
						
						contactName = ReglasDeValidacion.normalizarTexto(contactName.trim());
						// Values over a limit are cut one character below it: a 40-character name
						// becomes 37 characters, a 30-character phone 24, and a 45-character email
						// 39.
						contactName = contactName.length() > 38 ? contactName.substring(0, 37): contactName;
						contactPhoneNumber = contactPhoneNumber != null && contactPhoneNumber.length() > 25 ? contactPhoneNumber.substring(0, 24): contactPhoneNumber;
						contactEmail = contactEmail != null && contactEmail.length() > 40 ? contactEmail.substring(0, 39): contactEmail;
						
						// An imported contact only fills name, phone and email; the other text
						// fields are empty and salary is null.
						Empleado empleado = new Empleado(-1, contactName, "", null, contactPhoneNumber, contactEmail, "");
						if(empleado.save(activity))
						{
							Toast.makeText(getActivity(), R.string.toast_ok, Toast.LENGTH_SHORT).show();
							new ThreadBackground().execute();
						}
						else
							Toast.makeText(getActivity(), R.string.toast_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if(requestCode == 7)
		{
			// If the permission is denied, the request ends silently and no employee is added.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				startContactPicker();
		}
	}
	
	
	public class ThreadBackground extends AsyncTask<Void, Void, List<Empleado>>
	{
		/**
		 * Chooses whether doInBackground deletes old records before reading; the int constructor
		 * sets it and ignores its argument.
		 */
		public final boolean recentOnly;
		
		public ThreadBackground()
		{
			recentOnly = false;
		}
		
		
		public ThreadBackground(int months)
		{
			recentOnly = true;
		}
		
		
		@Override
		public void onPreExecute()
		{
			task = this;
			progressDialog.show();
		}
		
		
		@Override
		public List<Empleado> doInBackground(Void ... voids)
		{
			if(recentOnly)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Calendar c = Calendar.getInstance();
				// The cutoff is the current date minus 13 months, formatted yyyy-MM-dd, and it is
				// passed to deleteBeforeDate before the list is read.
				c.add(Calendar.MONTH, -(13));
				controller.deleteBeforeDate(sdf.format(c.getTime()));
			}
			return controller.getEmpleados();
		}
		
		
		@Override
		public void onPostExecute(List<Empleado> empleados)
		{
			progressDialog.dismiss();
			
			// A null result is treated like an empty list, both here and in the title count.
			emptyView.setVisibility(empleados == null || empleados.size() == 0 ? View.VISIBLE: View.GONE);
			
			Adaptador adaptador = (Adaptador) gridView.getAdapter();
			adaptador.empleados = empleados;
			adaptador.notifyDataSetChanged();
			
			StringBuilder t = new StringBuilder();
			// For three employees the title becomes the list label followed by "  #3".
			t.append(getString(R.string.label_list_empleados)).append("  #").append(String.valueOf(empleados != null ? empleados.size(): 0));
			actionBar.setTitle(t.toString());
		}
	}
	
	
	public class Adaptador extends BaseAdapter
	{
		public List<Empleado> empleados;
		
		
		public int getCount()
		{
			// A null list counts as zero rows, so getItem and getView are never asked for a row
			// before the first load.
			return empleados != null ? empleados.size(): 0;
		}
		
		
		public Object getItem(int p1)
		{
			return empleados.get(p1);
		}
		
		
		public long getItemId(int p1)
		{
			// The row position doubles as the id, since the list carries no separate key here.
			return p1;
		}
		
		
		public View getView(int position, View v, ViewGroup p3)
		{
			// Rows are recycled, so every branch below sets visibility both ways; otherwise a
			// reused row would keep the buttons of the employee it showed before.
			if(v == null)
				v = ViewHelper.inflateView(p3, R.layout.lyt_empleado, p3, false);
			
			final Empleado empleado = empleados.get(position);
			
			if(empleado.getTelefono().equals(""))
				v.findViewById(R.id.btnCall).setVisibility(View.GONE);
			else
				v.findViewById(R.id.btnCall).setVisibility(View.VISIBLE);
			
			if(empleado.getCorreo().equals(""))
				v.findViewById(R.id.btnMail).setVisibility(View.GONE);
			else
				v.findViewById(R.id.btnMail).setVisibility(View.VISIBLE);
			
			((TextView) v.findViewById(R.id.nombre)).setText(empleado.getNombre());
			((TextView) v.findViewById(R.id.cargo)).setText(empleado.getCargo().equals("") ? p3.getContext().getString(R.string.msg_empty_check_flag).toUpperCase(): empleado.getCargo());
			((TextView) v.findViewById(R.id.info)).setText(empleado.getInfo().equals("") ? p3.getContext().getString(R.string.msg_empty_check_flag).toUpperCase(): empleado.getInfo());
			
			return v;
		}
		
	}
	
	
}
