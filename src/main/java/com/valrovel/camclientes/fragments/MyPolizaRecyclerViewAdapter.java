/*
 * Displays a list of ApiPoliza records as cards, choosing each card's icon from the policy's
 * section text and its visible buttons from the MODE passed in. The caller's list is kept by
 * reference, and swap refills it in place, so the adapter and the caller share one list. All five
 * card buttons report to the ViewHolder's onClick. The download button goes to the Tab1 listener
 * and the other four go to the Tab2 listener. A slide-in animation runs only when a position is
 * bound that is higher than any animated before.
 */
package com.valrovel.camclientes.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovel.camclientes.R;
import com.valrovel.camclientes.http.ApiPoliza;
import com.valrovel.camclientes.utils.Utils;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that displays a list of {@link ApiPoliza}.
 */
public class MyPolizaRecyclerViewAdapter extends RecyclerView.Adapter<MyPolizaRecyclerViewAdapter.ViewHolder> {

    /**
     * Same object the constructor received, so swap clears and refills the caller's list as well.
     */
    private final ArrayList<ApiPoliza> mListApiPolizas;
    /**
     * Static, so one listener pair is shared by every adapter instance and read directly by the
     * static ViewHolder; calling a setter on any adapter replaces the listener for all of them.
     */
    private static ClickListenerTab2 clickListenerTab2;
    private static ClickListenerTab1 clickListenerTab1;
    private Utils.MODE mMode;
    private Context mContext;
    /**
     * Highest position already animated; starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;

    public MyPolizaRecyclerViewAdapter(
            ArrayList<ApiPoliza> listApiPolizas,
            Utils.MODE mode,
            Context context) {
        mListApiPolizas = listApiPolizas;
        mMode = mode;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row gets its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_poliza_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ApiPoliza apiPoliza = mListApiPolizas.get(position);
        // Stored on the holder so onClick can hand the bound record to the listeners.
        holder.apiPoliza = apiPoliza;
        holder.card_insuranse_type.setImageResource(getIconPolizaType(apiPoliza.getSeccion()));
        holder.card_txt_poliza.setText(apiPoliza.getNroPolizaForCard());
        holder.card_txt_vigencia.setText(apiPoliza.getVigencia());
        holder.card_txt_compania.setText(apiPoliza.getCompania());
        holder.card_txt_detalle.setText(apiPoliza.getDetalle());

        // Every button's visibility is set in both branches because holders are recycled and would
        // otherwise keep the previous card's state. LIST_POLIZAS shows only download; any other
        // mode shows delete plus each file or phone button the record actually has.
        if (mMode == Utils.MODE.LIST_POLIZAS) {
            holder.card_btn_downloaded_poliza.setVisibility(View.GONE);
            holder.card_btn_downloaded_checkquera.setVisibility(View.GONE);
            holder.card_btn_phone.setVisibility(View.GONE);
            holder.card_btn_donwload.setVisibility(View.VISIBLE);
            holder.card_btn_delete.setVisibility(View.GONE);
        } else {
            holder.card_btn_downloaded_poliza.setVisibility(apiPoliza.hasPolizaFile() ? View.VISIBLE : View.GONE);
            holder.card_btn_downloaded_checkquera.setVisibility(apiPoliza.hasChequeraFile() ? View.VISIBLE : View.GONE);
            holder.card_btn_phone.setVisibility(apiPoliza.hasTelefono() ? View.VISIBLE : View.GONE);
            holder.card_btn_donwload.setVisibility(View.GONE);
            holder.card_btn_delete.setVisibility(View.VISIBLE);
        }

        setAnimation(holder.itemView, position);
    }

    /**
     * For example, binding positions 0 to 5 animates each and leaves lastPosition at 5; scrolling
     * back and rebinding 3 does nothing, while binding 6 animates and sets it to 6.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if( position > lastPosition ){
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Stops a running slide-in so a recycled row does not resume it mid-way when reattached.
        holder.clearAnimation();
    }

    public void setOnItemClickListenerTab2(ClickListenerTab2 clickListener) {
        MyPolizaRecyclerViewAdapter.clickListenerTab2 = clickListener;
    }

    public void setOnItemClickListenerTab1(ClickListenerTab1 clickListener) {
        MyPolizaRecyclerViewAdapter.clickListenerTab1 = clickListener;
    }

    /**
     * lastPosition is reset so the new rows slide in again from position 0; notifyDataSetChanged
     * then rebinds every visible row.
     */
    public void swap(ArrayList<ApiPoliza> listPolizas){
        mListApiPolizas.clear();
        lastPosition = -1;
        mListApiPolizas.addAll(listPolizas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mListApiPolizas.size();
    }

    /**
     * Exact, case-sensitive match on the section text. Unlisted sections, and cases that only
     * break such as "SEGURO TECNICO", keep the default shield. seccion must not be null, because a
     * String switch throws NullPointerException on null.
     */
    public int getIconPolizaType(String seccion)
    {
        int iconId = R.drawable.shield;

        switch(seccion) {
            case "AUTOMOTORES":
                iconId = R.drawable.car;
                break;
            case "MOTOVEHICULOS":
                iconId = R.drawable.moto;
                break;
            case "CAUCIÓN":
                break;
            case "CASCOS":
                iconId = R.drawable.sailboat;
                break;
            case "COMBINADO FAMILIAR":
                iconId = R.drawable.family;
                break;
            case "INCENDIO":
                iconId = R.drawable.fire;
                break;
            case "INTEGRAL DE COMERCIO":
                iconId = R.drawable.store;
                break;
            case "INTEGRAL DE CONSORCIO":
                iconId = R.drawable.building;
                break;
            case "PROTECCION DE IDENTIDAD":
                iconId = R.drawable.id_card;
                break;
            case "RES CIVIL CARTELES,LETREROS, AFINES":
                break;
            case "RESPONSABILIDAD CIVIL":
                break;
            case "RESPONSABILIDAD CIVIL MEDICA.":
                break;
            case "ROBO":
                iconId = R.drawable.thief;
                break;
            case "SEGURO TECNICO":
                break;
            case "TECNOLOGIA -BOLSO - PERTENECIAS":
                iconId = R.drawable.bag;
                break;
            case "TRANSPORTES":
                iconId = R.drawable.transport;
                break;
            case "ACC PERSONALES":
                iconId = R.drawable.acc_pers;
                break;
            case "ACC. PERS. PASAJEROS TRANSPORTADOS":
                iconId = R.drawable.car_accident;
                break;
            case "A.R.T.":
                iconId = R.drawable.art;
                break;
            case "CONVENIO MERCANTIL":
                iconId = R.drawable.factory;
                break;
            case "VIDA ENTERA":
                iconId = R.drawable.like;
                break;
            case "VIDA MODULAR":
                iconId = R.drawable.like;
                break;
            case "VIDA OBLIGACIONES PATRONALES":
                iconId = R.drawable.like;
                break;
            case "VIDA OBLIGATORIO DECRETO N. 1567/74":
                iconId = R.drawable.like;
                break;
            case "VIDA OBLIGATORIO SERVICIO DOMESTICO":
                iconId = R.drawable.like;
                break;
            case "VIDA PEON RURAL LEY 16.600":
                iconId = R.drawable.like;
                break;
            case "VIDA TEMPORARIO":
                iconId = R.drawable.like;
                break;
        }

        return iconId;
    }

    /**
     * Looks up the card's child views once per holder and acts as the single click handler for its
     * buttons.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ApiPoliza apiPoliza;
        public View view;
        public final ImageView card_insuranse_type;
        public final TextView card_txt_poliza;
        public final TextView card_txt_vigencia;
        public final TextView card_txt_compania;
        public final TextView card_txt_detalle;
        public final LinearLayout card_btn_downloaded_poliza;
        public final LinearLayout card_btn_downloaded_checkquera;
        public final LinearLayout card_btn_phone;
        public final LinearLayout card_btn_delete;
        public final LinearLayout card_btn_donwload;

        public ViewHolder(final View view) {
            super(view);
            this.view = view;
            card_insuranse_type = view.findViewById(R.id.card_insuranse_type);
            card_txt_poliza = view.findViewById(R.id.card_txt_poliza);
            card_txt_vigencia = view.findViewById(R.id.card_txt_vigencia);
            card_txt_compania = view.findViewById(R.id.card_txt_compania);
            card_txt_detalle = view.findViewById(R.id.card_txt_detalle);
            card_btn_downloaded_poliza = view.findViewById(R.id.card_btn_downloaded_poliza);
            card_btn_downloaded_checkquera = view.findViewById(R.id.card_btn_downloaded_checkquera);
            card_btn_phone = view.findViewById(R.id.card_btn_phone);
            card_btn_delete = view.findViewById(R.id.card_btn_delete);
            card_btn_donwload = view.findViewById(R.id.card_btn_donwload);
            // Each button registers this holder, so onClick must tell them apart by view id.
            card_btn_downloaded_poliza.setOnClickListener(this);
            card_btn_downloaded_checkquera.setOnClickListener(this);
            card_btn_phone.setOnClickListener(this);
            card_btn_delete.setOnClickListener(this);
            card_btn_donwload.setOnClickListener(this);
        }

        public void clearAnimation(){
            this.view.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_btn_downloaded_poliza:
                case R.id.card_btn_downloaded_checkquera:
                case R.id.card_btn_phone:
                case R.id.card_btn_delete:
                    // getAdapterPosition is read at click time, so it reflects moves since
                    // binding; it is RecyclerView.NO_POSITION (-1) while a data change is still
                    // pending layout.
                    clickListenerTab2.onItemClick(v, apiPoliza, getAdapterPosition());
                    break;
                case R.id.card_btn_donwload:
                    clickListenerTab1.onItemClick(v, apiPoliza, getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * The two interfaces have the same signature but are separate types, so the download button
     * and the other four buttons can go to different receivers.
     */
    public interface ClickListenerTab1 {
        public void onItemClick(View view, ApiPoliza apiPoliza, int position);
    }
    public interface ClickListenerTab2 {
        public void onItemClick(View view, ApiPoliza apiPoliza, int position);
    }
}
