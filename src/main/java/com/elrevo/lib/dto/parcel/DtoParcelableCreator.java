/*
 * Builds Dto objects from a Parcel by reflection. createFromParcel makes an empty instance of the
 * class given to the constructor through its no-argument constructor, then lets that instance fill
 * itself with readFromParcel. newArray makes an array whose runtime type is that class.
 */
package com.elrevo.lib.dto.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrevo.lib.dto.Dto;

import java.lang.reflect.Array;

public class DtoParcelableCreator<ConcreteDtoType extends Dto> implements Parcelable.Creator<ConcreteDtoType>{
    private Class dtoClass;
    
    public DtoParcelableCreator(Class<? extends Dto> dtoClass)
    {
        this.dtoClass = dtoClass;
    }
    
    protected ConcreteDtoType createObject() {
        try {
            // Any failure of the no-argument constructor, such as an abstract class or a missing
            // public constructor, is rethrown as an unchecked RuntimeException that wraps the
            // cause.
            return (ConcreteDtoType) dtoClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public ConcreteDtoType createFromParcel(Parcel in) {
        ConcreteDtoType dto = createObject();
        dto.readFromParcel(in);
        return dto;
    }

    public ConcreteDtoType[] newArray(int size) {
        return (ConcreteDtoType[])Array.newInstance(dtoClass, size);
    };

}
