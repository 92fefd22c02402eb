package com.lanrevel.util;

import com.lanrevel.object.FevObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A modifiable array implementation.
 */
public class FevArray<E> extends FevObject
{
	private static final int DEFAULT_START_SIZE = 8;
	private E[] elementData;
	/**
	 * Size is one past the highest non-null slot written by set; null gaps may sit below it, and
	 * nothing non-null lies at or above it.
	 */
	private int size = 0;

	public int size() {
		return size;
	}

	/**
	 * Use this if you know in advance that the FevArray will be a certain size
	 */
	public FevArray (int startingSize) {
		elementData = (E[]) (new Object[startingSize]);
	}

	public FevArray () {
		elementData = (E[]) (new Object[DEFAULT_START_SIZE]);
	}

private void ensureIndexInRange(int index){//Grows the backing array by doubling until index fits
		if(index >= elementData.length){
			// Max with 1 lets a zero-length array grow, since doubling 0 stays 0. For length 8 and
			// index 20 this gives 16, then 32.
			int newLength = Math.max(elementData.length*2, 1);
			while (newLength <= index){
				newLength *= 2;
			}

			changeSize(newLength);
		}
       
}

	private void changeSize(int newSize) {
		E[] oldData = elementData;
		elementData = (E[])new Object[newSize];
		// Only the first size slots are copied, which holds every non-null element.
		System.arraycopy( oldData, 0, elementData,0,size);
	}

/**
 * Similar to ArrayList's set method with the following difference: if 'element'
 * is null and 'index' is the last occupied location, then the internal size
 * will get decremented so the null element will not be returned by iteration over
 * the FevArray. 
 */
    public E set(int index, E element){
		ensureIndexInRange(index);
		E oldValue = elementData[index];
		elementData[index] = element;
		if(element == null){
			if(index == size - 1){
				//We just set size-1 to null. Decrement the size to account for it
				size = 0;
				// If every slot below is null, size stays 0.
				for(int i=index-1;i>=0;--i){
					E e = elementData[i];
					if(e != null){
						size = i+1;//e is at index i, internal size is count by 1
						break;
					}
				}
			}
		}else{
			if(index >= size){
				size = index + 1;
			}
		}
		return oldValue;
	}

public void append(E element){
	set(size(),element);
}

	/**
	 * Remove the instance from the array and move all following members down
	 * (will not have have any null gaps left in the elementData array).
	 */
	public void remove (int index) {
		if ((index < 0) || (index >= size)) {
			Log.fatal("Attempt to remove an element at index %d which is outside the bounds [0,%d}",index,size);
		}
		for (int i = index; i < (size-1); i++) {
			elementData[i] = elementData[i+1];
		}
		elementData[size-1] = null;
		--size;
	}

public E get(int index)
{
	// Indexes at or beyond capacity return null instead of throwing.
	if(index >= elementData.length){
		return null;
	}
	return elementData[index];
}

public void sort(Comparator<E> comparator){
	// Trailing nulls stay out of the sort, but null gaps below size still reach the comparator.
	changeSize(size);//Set the size so the array is full with no extra nulls
	Arrays.sort(elementData,comparator);
}


public Iterator<E> iterator() {
	return new FevArrayIterator<E>(this);
}

/**
 * Iterates over a FevArray by index, reading the array's current contents
 * on each call.
 */
public static class FevArrayIterator<E> implements Iterator<E>
{
	private FevArray<E> array;

	private int elementIndex = 0;


public FevArrayIterator(FevArray<E> array){
	this.array = array;
}

@Override
public boolean hasNext() {
	// Size is read on every call, so elements appended during iteration are visited.
	return elementIndex < this.array.size();
}

@Override
public E next() {
	return array.get(elementIndex++);
}

@Override
public void remove() {
	array.remove(elementIndex - 1);//Next was called first, decrement the element index because the array just got smaller
	--elementIndex;
}
}

}
