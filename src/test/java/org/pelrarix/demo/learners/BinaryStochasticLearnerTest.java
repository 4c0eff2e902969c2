/*
 * Tests BinaryStochasticLearner on an RBM: long training ends with the last input as the visible
 * state and moves the visible biases, and training on an input it cannot reconstruct still stops
 * after the given epochs.
 */
package org.pelrarix.demo.learners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.pelrarix.demo.RBM;

public class BinaryStochasticLearnerTest {

	@Test(timeout = 60000)
	public void learningEndsWithTheLastInputReconstructed() {
		RBM rbm = new RBM(0.01, 2, 8);
		double[][] inputs = { { 0, 1, 1, 0, 0, 0, 0, 1 }, { 1, 0, 0, 0, 0, 0, 1, 0 } };
		new BinaryStochasticLearner().learn(rbm, inputs, 100000, 1);
		assertArrayEquals(inputs[1], rbm.visible, 0);
		assertNotEquals("the visible biases learn too", 0, rbm.bias_v[0], 0);
	}

	@Test(timeout = 10000)
	public void learningStopsAfterTheEpochsGiven() {
		// binary units never reconstruct a value between 0 and 1
		new BinaryStochasticLearner().learn(new RBM(0.01, 2, 8), new double[][] { { 0.5, 0, 0, 0, 0, 0, 0, 0 } }, 3, 1);
	}
}
