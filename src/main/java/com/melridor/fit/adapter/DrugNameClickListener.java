/*
 * Handles a click on a drug row's name by passing the row's position and drug name to the owning
 * adapter's listener as onSelect; it does nothing while no listener is set, and it reads the
 * listener at click time.
 */
package com.melridor.fit.adapter;

import android.view.View;

import com.melridor.fit.model.DrugEntry;

class DrugNameClickListener implements View.OnClickListener{
    private final DrugInfoHolder holder;
    private final int position;
    private final DrugEntry drug;
    
    DrugNameClickListener(DrugInfoHolder holder, int position, DrugEntry drug){
        this.holder = holder;
        this.position = position;
        this.drug = drug;
    }
    
    @Override
    public void onClick(View view) {
        if( holder.owner.listener != null ){
            holder.owner.listener.onSelect(position, drug.getDrugName().toString());
        }
    }
}
