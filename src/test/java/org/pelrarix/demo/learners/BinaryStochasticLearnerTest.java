package org.pelrarix.demo.learners;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.pelrarix.demo.RBM;

public class BinaryStochasticLearnerTest {

	@Test(timeout = 60000)
	public void learningEndsWithTheLastInputReconstructed() {
		RBM rbm = new RBM(0.01, 2, 8);
		double[][] inputs = { { 0, 1, 1, 0, 0, 0, 0, 1 }, { 1, 0, 0, 0, 0, 0, 1, 0 } };
		new BinaryStochasticLearner().learn(rbm, inputs, 1, 1);
		assertArrayEquals(inputs[1], rbm.visible, 0);
	}
}
