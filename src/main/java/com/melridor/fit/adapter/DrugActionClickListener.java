/*
 * Handles a click on a drug row's action icon by passing the row's position and drug name to the
 * owning adapter's listener as onRemove; it does nothing while no listener is set, and it reads
 * the listener at click time.
 */
package com.melridor.fit.adapter;

import android.view.View;

import com.melridor.fit.model.DrugEntry;

class DrugActionClickListener implements View.OnClickListener{
    
    final DrugInfoHolder holder;
    private final int position;
    private final DrugEntry drug;
    
    DrugActionClickListener(DrugInfoHolder holder, int position, DrugEntry drug){
        this.holder = holder;
        this.position = position;
        this.drug = drug;
    }
    
    @Override
    public void onClick(View view) {
        if(holder.owner.listener != null){
            holder.owner.listener.onRemove(position, drug.getDrugName().toString());
        }
    }
}
