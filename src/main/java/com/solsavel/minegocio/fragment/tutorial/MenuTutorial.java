/*
 * Shows a tutorial menu whose buttons each open an online video in whatever app the system picks
 * for web links. The layout is inflated in onCreateView, then onViewCreated makes this fragment
 * the single click listener for every button, so onClick tells the buttons apart by view id and
 * builds an ACTION_VIEW intent for the matching address.
 */
package com.solsavel.minegocio.fragment.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;

public class MenuTutorial
        extends Fragment
        implements View.OnClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.menu_tutorial, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Each button registered here needs a matching branch in onClick, or it gets no video
        // number of its own.
        view.findViewById(R.id.bt_videoNovo).setOnClickListener(this);
        view.findViewById(R.id.bt_videoCliente3).setOnClickListener(this);
        view.findViewById(R.id.bt_videoCliente8).setOnClickListener(this);
        view.findViewById(R.id.bt_videoEstoque1).setOnClickListener(this);
        view.findViewById(R.id.bt_videoMinhaEmpresa).setOnClickListener(this);
        view.findViewById(R.id.bt_videoPedido).setOnClickListener(this);
        view.findViewById(R.id.bt_videoAparelho).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The device button opens a user page rather than one video, so it is handled apart from
        // the id switch.
        if (v.getId()==R.id.bt_videoAparelho) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://vimeo.com/user000000000"));
            startActivity(intent);
        }else {
            String videoCode;
            // Each remaining button maps to a video number that is appended to the player address
            // below.
            switch (v.getId()) {
                case R.id.bt_videoEstoque1:
                    videoCode = "511291228";
                    break;
                case R.id.bt_videoCliente3:
                    videoCode = "511259822";
                    break;
                case R.id.bt_videoPedido:
                    videoCode = "511285892";
                    break;
                case R.id.bt_videoMinhaEmpresa:
                    videoCode = "511286949";
                    break;
                case R.id.bt_videoNovo:
                    videoCode = "511280995";
                    break;
                case R.id.bt_videoCliente8:
                    videoCode = "511291760";
                    break;
                default:
                    videoCode = "";
            }
            // ACTION_VIEW leaves the choice of browser or video app to the system.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/" + videoCode)));
        }
    }
}
