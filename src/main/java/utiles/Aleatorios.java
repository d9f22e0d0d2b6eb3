/*
 * Two static helpers that each return a small pseudo-random int from a new Random.
 */
package utiles;

import java.util.Random;

public class Aleatorios {

	public static int aleatorio1() {

		int[] ndigitos = new int[10];
		Random rnd = new Random();

		for (int i = 0; i < 10; i++)
			ndigitos[i] = 0;
		for (long i = 0; i < 100000; i++) {
			int n = (int) (rnd.nextDouble() * 10.0);
			ndigitos[n]++;
		}
		int n = 0;
		// Returns the last index from 0 to 8 whose count exceeds the next bin's, or 0 if there is
		// none.
		for (int i = 0; i < 9; i++)
			if (ndigitos[i] > ndigitos[i + 1])
				n = i;
		return n;
	}
	
	public static int aleatorio2() {
				
	        Random random = new Random();
	        // nextInt()%9 lies in -8..8, so abs gives 0..8.
	        int randomNumber = Math.abs(random.nextInt()%9);
		    return(randomNumber);
	}


}
